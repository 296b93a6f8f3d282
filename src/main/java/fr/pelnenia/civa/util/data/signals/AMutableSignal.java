package fr.pelnenia.civa.util.data.signals;

/**
 * A signal whose start time, first sample number and time step can be changed.
 */
public abstract class AMutableSignal implements ISignal {

	private double tStart;

	private int echNumStart;

	private double dt;

	protected AMutableSignal() {
	}

	protected AMutableSignal(double tStart, int echNumStart, double dt) {
		this.tStart = tStart;
		this.echNumStart = echNumStart;
		this.dt = dt;
	}

	@Override
	public double getTStart() {
		return tStart;
	}

	public void setTStart(double tStart) {
		this.tStart = tStart;
	}

	@Override
	public int getEchNumStart() {
		return echNumStart;
	}

	public void setEchNumStart(int echNumStart) {
		this.echNumStart = echNumStart;
	}

	@Override
	public double getDt() {
		return dt;
	}

	public void setDt(double dt) {
		this.dt = dt;
	}

	/**
	 * @return the time of the absolute sample number echNum
	 */
	public double getTof(int echNum) {
		return tStart + (echNum - echNumStart) * dt;
	}

	/**
	 * @return an independent copy that cannot change
	 */
	public abstract ISignal cloneAsImmutable();
}

package fr.pelnenia.tdsalgo;

/**
 * A sampled signal: sample i is at time t0 + i * dt. The imaginary part may be null.
 */
public class Signal {

	private final double t0;

	private final double dt;

	private final double[] re;

	private final double[] im;

	public Signal(double t0, double dt, double[] re, double[] im) {
		this.t0 = t0;
		this.dt = dt;
		this.re = re;
		this.im = im;
	}

	public double getT0() {
		return t0;
	}

	public double getDt() {
		return dt;
	}

	public int getLength() {
		return re.length;
	}

	public double[] getRe() {
		return re;
	}

	/**
	 * @return the real part at time t, interpolated linearly between samples; 0 outside the signal
	 */
	public double getReValue(double t) {
		double x = (t - t0) / dt;
		if (!(x >= 0 && x <= re.length - 1)) {
			return 0;
		}
		int i = (int) x;
		return i == re.length - 1 ? re[i] : re[i] + (x - i) * (re[i + 1] - re[i]);
	}
}

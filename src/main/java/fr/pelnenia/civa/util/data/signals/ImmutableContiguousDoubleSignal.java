/*
 * Holds a start time, first sample number, time step and sample array, all fixed once built.
 * Length and definedness come from the array, empty meaning undefined. The array is kept as given,
 * not copied.
 */
package fr.pelnenia.civa.util.data.signals;

/**
 * A double signal that cannot change.
 */
public final class ImmutableContiguousDoubleSignal implements IContiguousDoubleSignal {

	private final double tStart;

	private final int echNumStart;

	private final double dt;

	private final double[] amplitudes;

	public ImmutableContiguousDoubleSignal(double tStart, int echNumStart, double dt, double[] amplitudes) {
		this.tStart = tStart;
		this.echNumStart = echNumStart;
		this.dt = dt;
		this.amplitudes = amplitudes;
	}

	@Override
	public boolean isDefined() {
		return amplitudes.length > 0;
	}

	@Override
	public int getLength() {
		return amplitudes.length;
	}

	@Override
	public double getTStart() {
		return tStart;
	}

	@Override
	public int getEchNumStart() {
		return echNumStart;
	}

	@Override
	public double getDt() {
		return dt;
	}

	@Override
	public EnumNativeType getNativeType() {
		return EnumNativeType.DOUBLE;
	}

	@Override
	public double getDoubleAmplitude(int echNum) {
		// Absolute numbers are shifted: echNumStart 5 and echNum 7 read amplitudes[2].
		return amplitudes[echNum - echNumStart];
	}
}

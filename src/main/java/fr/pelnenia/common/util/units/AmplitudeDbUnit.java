package fr.pelnenia.common.util.units;

/**
 * Amplitudes shown in decibels of a reference amplitude: the reference is 0 dB, half of it -6 dB.
 */
public class AmplitudeDbUnit implements IUnit {

	private final double ampRef;

	public AmplitudeDbUnit(double ampRef) {
		this.ampRef = ampRef;
	}

	@Override
	public String getName() {
		return "dB";
	}

	@Override
	public double getDisplayed(double raw) {
		return 20 * Math.log10(raw / ampRef);
	}

	@Override
	public double getRaw(double displayed) {
		return ampRef * Math.pow(10, displayed / 20);
	}
}

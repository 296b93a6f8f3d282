package fr.pelnenia.common.util.units;

/**
 * A unit whose values are shown as they are.
 */
public abstract class AIdentityUnit implements IUnit {

	@Override
	public double getDisplayed(double raw) {
		return raw;
	}

	@Override
	public double getRaw(double displayed) {
		return displayed;
	}
}

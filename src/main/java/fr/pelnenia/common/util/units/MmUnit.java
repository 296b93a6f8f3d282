package fr.pelnenia.common.util.units;

/**
 * Millimetres, shown as they are.
 */
public final class MmUnit implements IUnit {

	private static final MmUnit INSTANCE = new MmUnit();

	private MmUnit() {
	}

	public static IUnit getInstance() {
		return INSTANCE;
	}

	@Override
	public String getName() {
		return "mm";
	}

	@Override
	public double getDisplayed(double raw) {
		return raw;
	}

	@Override
	public double getRaw(double displayed) {
		return displayed;
	}
}

/*
 * Converts raw radians to degrees for display and back again. For example, a raw π/2 shows as 90,
 * and 90 gives π/2.
 */
package fr.pelnenia.common.util.units;

/**
 * Degrees shown for raw radians.
 */
public final class DegreFromRadUnit implements IUnit {

	public static final IUnit DEFAULT = new DegreFromRadUnit();

	private DegreFromRadUnit() {
	}

	@Override
	public String getName() {
		return "\u00b0";
	}

	@Override
	public double getDisplayed(double raw) {
		return Math.toDegrees(raw);
	}

	@Override
	public double getRaw(double displayed) {
		return Math.toRadians(displayed);
	}
}

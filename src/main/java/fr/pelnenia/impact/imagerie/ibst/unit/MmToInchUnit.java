/*
 * Wraps a millimetre unit and divides its displayed values by 25.4 so that they read in inches;
 * raw values stay in the wrapped unit's terms.
 */
package fr.pelnenia.impact.imagerie.ibst.unit;

import fr.pelnenia.common.util.units.IUnit;

/**
 * Shows in inches the values of a millimetre unit.
 */
public class MmToInchUnit implements IUnit {

	private static final double MM_PER_INCH = 25.4;

	private final IUnit mmUnit;

	public MmToInchUnit(IUnit mmUnit) {
		this.mmUnit = mmUnit;
	}

	@Override
	public String getName() {
		return "inch";
	}

	@Override
	public double getDisplayed(double raw) {
		return mmUnit.getDisplayed(raw) / MM_PER_INCH;
	}

	@Override
	public double getRaw(double displayed) {
		// The inverse of getDisplayed: for example, 2 inches become 50.8 mm before the wrapped
		// unit converts them to raw.
		return mmUnit.getRaw(displayed * MM_PER_INCH);
	}
}

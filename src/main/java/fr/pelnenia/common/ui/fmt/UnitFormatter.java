package fr.pelnenia.common.ui.fmt;

import fr.pelnenia.common.util.units.IUnit;
import fr.pelnenia.impact.imagerie.ibst.unitFormatter.IUnitFormatter;

import java.text.DecimalFormat;
import java.util.function.Supplier;

/**
 * Writes values with two decimals at most, in the unit given when it formats; raw values when
 * there is no unit.
 */
public class UnitFormatter implements IUnitFormatter {

	private final DecimalFormat format = new DecimalFormat("0.##");

	private final Supplier<IUnit> unit;

	public UnitFormatter(Supplier<IUnit> unit) {
		this.unit = unit;
	}

	@Override
	public String format(double raw) {
		IUnit u = unit.get();
		return format.format(u != null ? u.getDisplayed(raw) : raw);
	}

	@Override
	public String formatWithUnit(double raw) {
		IUnit u = unit.get();
		return u != null ? format(raw) + " " + u.getName() : format(raw);
	}
}

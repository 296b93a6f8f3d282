package fr.pelnenia.impact.imagerie.ibst.unitFormatter;

/**
 * Writes raw values in a unit.
 */
public interface IUnitFormatter {

	/**
	 * @return the displayed value of raw, without the unit
	 */
	String format(double raw);

	/**
	 * @return the displayed value of raw followed by the unit name
	 */
	String formatWithUnit(double raw);
}

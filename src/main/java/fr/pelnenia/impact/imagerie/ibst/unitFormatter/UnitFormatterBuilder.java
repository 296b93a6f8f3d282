package fr.pelnenia.impact.imagerie.ibst.unitFormatter;

import fr.pelnenia.common.ui.fmt.UnitFormatter;
import fr.pelnenia.common.util.units.IUnit;
import fr.pelnenia.common.util.units.IUnitNode;

public final class UnitFormatterBuilder {

	private UnitFormatterBuilder() {
	}

	/**
	 * @param unit the unit, or null to write raw values
	 */
	public static IUnitFormatter build(IUnit unit) {
		return new UnitFormatter(() -> unit);
	}

	/**
	 * @return a formatter in the unit the node holds when it formats
	 */
	public static IUnitFormatter build(IUnitNode unitNode) {
		return new UnitFormatter(unitNode::getValue);
	}
}

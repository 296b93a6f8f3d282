package fr.pelnenia.common.util.units;

import fr.pelnenia.xtools.dn.IROValueNode;

/**
 * A node holding the unit of a quantity.
 */
public interface IUnitNode extends IROValueNode<IUnit> {

	String[] getAllowedUnitNames();

	void setUnit(String name) throws IllegalArgumentException;

	boolean isSettable();
}

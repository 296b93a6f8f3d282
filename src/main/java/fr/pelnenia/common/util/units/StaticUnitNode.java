package fr.pelnenia.common.util.units;

import fr.pelnenia.xtools.dn.ValueNode;

/**
 * A node holding a unit that cannot be set from outside; only a subclass changes it.
 */
public class StaticUnitNode extends ValueNode<IUnit> implements IUnitNode {

	public StaticUnitNode(IUnit unit) {
		super(unit);
	}

	@Override
	public String[] getAllowedUnitNames() {
		return new String[] { getValue().getName() };
	}

	@Override
	public boolean isSettable() {
		return false;
	}

	@Override
	public void setUnit(String name) throws IllegalArgumentException {
		throw new UnsupportedOperationException();
	}
}

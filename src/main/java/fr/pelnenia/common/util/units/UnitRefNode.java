package fr.pelnenia.common.util.units;

import fr.pelnenia.xtools.dn.RefROValueNode;

/**
 * Relays the unit of a reference unit node, which can be changed. Without a reference it holds no
 * unit and none can be set.
 */
public class UnitRefNode extends RefROValueNode<IUnit> implements IUnitNode {

	private IUnitNode unitNode = null;

	public void setReferenceNode(IUnitNode ref) {
		unitNode = ref;
		super.setReferenceNode(ref);
	}

	@Override
	public String[] getAllowedUnitNames() {
		return unitNode == null ? new String[0] : unitNode.getAllowedUnitNames();
	}

	@Override
	public void setUnit(String name) throws IllegalArgumentException {
		if (unitNode == null) {
			throw new IllegalArgumentException(name);
		}
		unitNode.setUnit(name);
	}

	@Override
	public boolean isSettable() {
		return unitNode != null && unitNode.isSettable();
	}
}

package fr.pelnenia.civavisu.us.ibst.util;

import fr.pelnenia.civavisu.core.util.RayPath3D;
import fr.pelnenia.civavisu.src.ibst.IIBSTSrc;
import fr.pelnenia.common.util.units.IUnit;
import fr.pelnenia.common.util.units.IUnitNode;
import fr.pelnenia.xtools.dn.IInstanceNode;
import fr.pelnenia.xtools.dn.ValueNode;

/**
 * The depth (mm) reached along the ray path of a shot at a time of flight. No RayPath3D gives a
 * path yet, so the node holds no unit (null).
 */
public class DepthUnitNode extends ValueNode<IUnit> implements IUnitNode {

	public DepthUnitNode(IInstanceNode<IIBSTSrc> srcNode, IInstanceNode<RayPath3D> rayPathNode) {
		listenTo(srcNode);
		listenTo(rayPathNode);
	}

	@Override
	public String[] getAllowedUnitNames() {
		return new String[] { "mm" };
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

package fr.pelnenia.civavisu.us.ibst.util;

import fr.pelnenia.civavisu.core.util.RayPath3D;
import fr.pelnenia.civavisu.src.ibst.IIBSTSrc;
import fr.pelnenia.common.util.units.StaticUnitNode;
import fr.pelnenia.xtools.dn.IInstanceNode;

/**
 * The depth (mm) reached along the ray path of a shot at a time of flight. No RayPath3D gives a
 * path yet, so the node holds no unit (null).
 */
public class DepthUnitNode extends StaticUnitNode {

	public DepthUnitNode(IInstanceNode<IIBSTSrc> srcNode, IInstanceNode<RayPath3D> rayPathNode) {
		super(null);
		listenTo(srcNode);
		listenTo(rayPathNode);
	}

	@Override
	public String[] getAllowedUnitNames() {
		return new String[] { "mm" };
	}
}

package fr.pelnenia.visudck.core.graph.scale;

import fr.pelnenia.common.util.units.IUnitNode;
import fr.pelnenia.xtools.dn.IROValueNode;

/**
 * The scale of the user y axis, left of the drawing area until the view is turned, its ticks evenly
 * spaced in the unit.
 */
public class LeftLinearScaleGrObj extends ABasicScaleGrObj {

	private LeftLinearScaleGrObj(String name, IUnitNode unitNode, IROValueNode<Boolean> multiViewEnableNode) {
		super(name, unitNode, multiViewEnableNode, false);
	}

	public static ABasicScaleGrObj build(String name, IUnitNode unitNode, IROValueNode<Boolean> multiViewEnableNode) {
		return new LeftLinearScaleGrObj(name, unitNode, multiViewEnableNode);
	}
}

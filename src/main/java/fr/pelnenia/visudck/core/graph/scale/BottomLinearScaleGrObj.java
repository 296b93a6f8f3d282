package fr.pelnenia.visudck.core.graph.scale;

import fr.pelnenia.common.util.units.IUnitNode;
import fr.pelnenia.xtools.dn.IROValueNode;

/**
 * The scale of the user x axis, below the drawing area until the view is turned, its ticks evenly
 * spaced in the unit.
 */
public class BottomLinearScaleGrObj extends ABasicScaleGrObj {

	private BottomLinearScaleGrObj(String name, IUnitNode unitNode, IROValueNode<Boolean> multiViewEnableNode) {
		super(name, unitNode, multiViewEnableNode, true);
	}

	public static ABasicScaleGrObj build(String name, IUnitNode unitNode, IROValueNode<Boolean> multiViewEnableNode) {
		return new BottomLinearScaleGrObj(name, unitNode, multiViewEnableNode);
	}
}

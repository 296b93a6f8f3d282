/*
 * Gives a scan the cursor of each of its axes by looking up the axis quantity in the view's node
 * library: axis index i reads the cursor of axisQtes[i].
 */
package fr.pelnenia.visudck.us.ibst.ui.context;

import fr.pelnenia.civavisu.mt.common.ui.context.IScanContext;
import fr.pelnenia.visudck.us.ibst.ui.support.INodesSupport;
import fr.pelnenia.xtools.dn.IValueNode;

/**
 * The cursors of a scan's axes, from the node library of its view.
 */
public class ScanIndexContext implements IScanContext {

	private final INodesSupport nodes;

	private final int[] axisQtes;

	public ScanIndexContext(INodesSupport nodes, int[] axisQtes) {
		this.nodes = nodes;
		// The array is kept as given; getAxisQuantities hands out a new copy on each call.
		this.axisQtes = axisQtes;
	}

	@Override
	public int[] getAxisQuantities() {
		return axisQtes.clone();
	}

	@Override
	public IValueNode<Double> getCursorNode(int axis) {
		return nodes.getQteCurseur(axisQtes[axis]);
	}
}

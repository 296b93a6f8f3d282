package fr.pelnenia.civavisu.core.graph.ctbl;

import fr.pelnenia.xtools.dn.IROValueNode;

public interface IRampColorMapNode extends IROValueNode<IRampColorMap> {

	/**
	 * @return the node of the ramp bounds, which the colour bar cursors edit
	 */
	RampNode getRampNode();
}

package fr.pelnenia.civavisu.core.graph.ctbl;

import fr.pelnenia.xtools.dn.RefROValueNode;
import fr.pelnenia.xtools.dn.dbl.DoubleRefNode;

/**
 * Relays the colour map of a reference node, which can be changed. Its ramp relays the ramp of
 * the map referenced now; without a reference, a ramp of its own.
 */
public class RampColorMapProxyNode extends RefROValueNode<IRampColorMap> implements IRampColorMapNode {

	private final RampNode ownRampNode = new RampNode();

	private final DoubleRefNode minRefNode = new DoubleRefNode();

	private final DoubleRefNode maxRefNode = new DoubleRefNode();

	private final RampNode rampNode = new RampNode(minRefNode, maxRefNode);

	public RampColorMapProxyNode() {
		setReferenceNode(null);
	}

	public void setReferenceNode(IRampColorMapNode ref) {
		RampNode refRamp = ref == null ? ownRampNode : ref.getRampNode();
		minRefNode.setReferenceNode(refRamp.getMinNode());
		maxRefNode.setReferenceNode(refRamp.getMaxNode());
		super.setReferenceNode(ref);
	}

	@Override
	public RampNode getRampNode() {
		return rampNode;
	}
}

package fr.pelnenia.civavisu.core.graph.ctbl;

import fr.pelnenia.xtools.dn.RefROValueNode;

/**
 * Relays the colour map of a reference node, which can be changed. Without a reference it holds
 * no map and its ramp is a ramp of its own.
 */
public class RampColorMapProxyNode extends RefROValueNode<IRampColorMap> implements IRampColorMapNode {

	private final RampNode ownRampNode = new RampNode();

	private IRampColorMapNode ref = null;

	public void setReferenceNode(IRampColorMapNode ref) {
		this.ref = ref;
		super.setReferenceNode(ref);
	}

	@Override
	public RampNode getRampNode() {
		return ref == null ? ownRampNode : ref.getRampNode();
	}
}

package fr.pelnenia.impact.core.node.model;

/**
 * The layout of the acquisition.
 */
public final class LayoutAcquisitionNode {

	private final OffsetNode offsetNode = new OffsetNode();

	public OffsetNode getOffsetNode() {
		return offsetNode;
	}
}

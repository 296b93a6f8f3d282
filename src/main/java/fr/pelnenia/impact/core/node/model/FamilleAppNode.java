/*
 * A level of the model tree that owns one acquisition-layout node, created with it; the getter
 * returns that same instance.
 */
package fr.pelnenia.impact.core.node.model;

/**
 * The application family.
 */
public final class FamilleAppNode {

	private final LayoutAcquisitionNode layoutAcquisitionNode = new LayoutAcquisitionNode();

	public LayoutAcquisitionNode getLayoutAcquisitionNode() {
		return layoutAcquisitionNode;
	}
}

package fr.pelnenia.impact.core.node.model;

/**
 * Root of the model tree of the global context.
 */
public final class ImpactNode {

	private final ApplicationNode applicationNode = new ApplicationNode();

	public ApplicationNode getApplicationNode() {
		return applicationNode;
	}
}

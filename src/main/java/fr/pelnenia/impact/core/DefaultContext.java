package fr.pelnenia.impact.core;

import fr.pelnenia.impact.core.node.model.ImpactNode;

/**
 * The global context of the program: the root of its model tree.
 */
public final class DefaultContext {

	private static final DefaultContext GLOBAL = new DefaultContext();

	private final ImpactNode impactNode = new ImpactNode();

	private DefaultContext() {
	}

	public static DefaultContext getGlobalContext() {
		return GLOBAL;
	}

	public ImpactNode getImpactNode() {
		return impactNode;
	}
}

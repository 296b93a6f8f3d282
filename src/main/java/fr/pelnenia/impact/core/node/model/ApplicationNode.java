/*
 * Owns one application-family node, created with it and returned by its getter.
 */
package fr.pelnenia.impact.core.node.model;

/**
 * The application.
 */
public final class ApplicationNode {

	private final FamilleAppNode familleAppNode = new FamilleAppNode();

	public FamilleAppNode getFamilleAppNode() {
		return familleAppNode;
	}
}

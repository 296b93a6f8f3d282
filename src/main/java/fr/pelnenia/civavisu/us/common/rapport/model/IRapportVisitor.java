package fr.pelnenia.civavisu.us.common.rapport.model;

/**
 * Visits the items of a report, one method per kind of item.
 */
public interface IRapportVisitor {

	void visit(RapportImageItem item);
}

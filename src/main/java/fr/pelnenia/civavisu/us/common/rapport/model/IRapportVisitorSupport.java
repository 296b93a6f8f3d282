/*
 * Lets an item pass itself to the visitor's matching method.
 */
package fr.pelnenia.civavisu.us.common.rapport.model;

public interface IRapportVisitorSupport {

	void accept(IRapportVisitor visitor);
}

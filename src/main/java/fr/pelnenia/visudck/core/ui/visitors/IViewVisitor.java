/*
 * Visitor side: visit receives any view element, whatever visitor type that element accepts.
 */
package fr.pelnenia.visudck.core.ui.visitors;

public interface IViewVisitor {

	void visit(IViewElement<?> element);
}

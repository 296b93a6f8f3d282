/*
 * Visitor-pattern element: accept hands this element to a visitor of type T.
 */
package fr.pelnenia.visudck.core.ui.visitors;

public interface IViewElement<T extends IViewVisitor> {

	void accept(T visitor);
}

/*
 * Lets a view read and switch the highlight of an object.
 */
package fr.pelnenia.v3d.base.services;

public interface IHighlightable {

	boolean isHighlighted();

	void setHighlighted(boolean highlighted);
}

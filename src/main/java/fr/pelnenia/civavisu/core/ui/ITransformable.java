package fr.pelnenia.civavisu.core.ui;

/**
 * Turns or mirrors a drawing.
 */
public interface ITransformable {

	void directRotate();

	void reverseRotate();

	void xMirror();

	void yMirror();
}

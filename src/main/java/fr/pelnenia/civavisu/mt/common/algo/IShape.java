package fr.pelnenia.civavisu.mt.common.algo;

import java.awt.Rectangle;

/**
 * A set of cells given relative to a centre cell.
 */
public interface IShape {

	Rectangle getBounds();

	boolean contains(int x, int y);
}

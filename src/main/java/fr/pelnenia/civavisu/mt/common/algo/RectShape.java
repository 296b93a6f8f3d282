/*
 * A shape backed by a rectangle. getBounds returns a new copy, so changing the returned bounds
 * leaves the shape unchanged.
 */
package fr.pelnenia.civavisu.mt.common.algo;

import java.awt.Rectangle;

/**
 * The cells of a rectangle.
 */
public class RectShape implements IShape {

	private final Rectangle rect;

	public RectShape(Rectangle rect) {
		this.rect = rect;
	}

	@Override
	public Rectangle getBounds() {
		return new Rectangle(rect);
	}

	@Override
	public boolean contains(int x, int y) {
		return rect.contains(x, y);
	}
}

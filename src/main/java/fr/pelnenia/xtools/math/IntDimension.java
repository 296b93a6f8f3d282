package fr.pelnenia.xtools.math;

/**
 * A width and a height in pixels.
 */
public class IntDimension {

	private final int width;

	private final int height;

	public IntDimension(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}

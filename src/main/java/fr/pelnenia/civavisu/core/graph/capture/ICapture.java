package fr.pelnenia.civavisu.core.graph.capture;

import fr.pelnenia.civavisu.core.graph.IDataProgress;

import java.awt.Graphics2D;

/**
 * A self-contained redraw of a graphic object, for an export.
 */
public interface ICapture {

	void draw(Graphics2D g);

	/**
	 * @return false when a draw is sufficient
	 */
	default boolean needPreProcessing() {
		return false;
	}

	/**
	 * Runs the expensive work before the draw.
	 */
	default boolean preProcess(IDataProgress p) {
		return false;
	}
}

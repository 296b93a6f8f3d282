/*
 * Joins several captures into one for an export. draw replays every part, and pre-processing runs
 * only on the parts that ask for it.
 */
package fr.pelnenia.civavisu.core.graph.capture;

import fr.pelnenia.civavisu.core.graph.IDataProgress;

import java.awt.Graphics2D;

/**
 * Replays its parts in array order.
 */
public class CompositeCapture implements ICapture {

	private final ICapture[] captures;

	public CompositeCapture(ICapture[] captures) {
		this.captures = captures;
	}

	@Override
	public void draw(Graphics2D g) {
		for (ICapture c : captures) {
			c.draw(g);
		}
	}

	@Override
	public boolean needPreProcessing() {
		for (ICapture c : captures) {
			if (c.needPreProcessing()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean preProcess(IDataProgress p) {
		boolean res = false;
		// Every part that needs it is pre-processed, even after one has returned true; the result
		// is true when any part returned true.
		for (ICapture c : captures) {
			if (c.needPreProcessing()) {
				res |= c.preProcess(p);
			}
		}
		return res;
	}
}

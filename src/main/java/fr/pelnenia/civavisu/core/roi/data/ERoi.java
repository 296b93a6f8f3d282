package fr.pelnenia.civavisu.core.roi.data;

/**
 * The ROI shapes. Each id is a distinct bit, so a set of shapes is the OR of their ids.
 */
public enum ERoi {
	POLYGON(1), CIRCLE(2), ELLIPSE(4), RECTANGLE(8);

	public final int id;

	ERoi(int id) {
		this.id = id;
	}
}

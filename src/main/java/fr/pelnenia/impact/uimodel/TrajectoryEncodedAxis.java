package fr.pelnenia.impact.uimodel;

/**
 * An axis read by an encoder, from a start to an end position.
 */
public class TrajectoryEncodedAxis implements TrajectoryAxis {

	private final double start;

	private final double end;

	public TrajectoryEncodedAxis(double start, double end) {
		this.start = start;
		this.end = end;
	}

	public double getStart() {
		return start;
	}

	public double getEnd() {
		return end;
	}
}

package fr.pelnenia.impact.uimodel;

/**
 * An axis sampled in time, from 0 to its duration.
 */
public class TrajectoryTimeAxis implements TrajectoryAxis {

	private final double duration;

	public TrajectoryTimeAxis(double duration) {
		this.duration = duration;
	}

	public double getDuration() {
		return duration;
	}
}

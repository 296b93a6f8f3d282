package fr.pelnenia.visudck.us.tofd.data;

/**
 * The geometry of a TOFD pair: half the distance between the probe exit points (mm), the sound
 * velocity (mm/µs) and the delay in the wedges (µs). A diffraction at depth d arrives at
 * t = delay + 2 sqrt(s² + d²) / c.
 */
public class TofdModel {

	private final double halfSpacing;

	private final double velocity;

	private final double delay;

	public TofdModel(double halfSpacing, double velocity, double delay) {
		this.halfSpacing = halfSpacing;
		this.velocity = velocity;
		this.delay = delay;
	}

	/**
	 * @return NaN before the lateral wave
	 */
	public double getDepth(double time) {
		double path = velocity * (time - delay) / 2;
		return Math.sqrt(path * path - halfSpacing * halfSpacing);
	}

	public double getTime(double depth) {
		return delay + 2 * Math.sqrt(halfSpacing * halfSpacing + depth * depth) / velocity;
	}
}

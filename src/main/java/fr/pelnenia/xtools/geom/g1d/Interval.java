package fr.pelnenia.xtools.geom.g1d;

/**
 * A range of values from min to max; it may be given reversed (min above max).
 */
public class Interval {

	private final double min;

	private final double max;

	public Interval(double min, double max) {
		this.min = min;
		this.max = max;
	}

	public double getMin() {
		return min;
	}

	public double getMax() {
		return max;
	}

	public double getCenterValue() {
		return (min + max) / 2.;
	}

	public double getLength() {
		return Math.abs(max - min);
	}

	/**
	 * @return this interval shifted so that the interval of the given length centred on it lies
	 *         in bounds, or centred on bounds when it is longer than them
	 */
	public Interval getConstrained(Interval bounds, double length) {
		double lo = Math.min(bounds.min, bounds.max);
		double hi = Math.max(bounds.min, bounds.max);
		double c = (min + max) / 2.;
		double shift = 0.;
		if (hi - lo <= length) {
			shift = (lo + hi) / 2. - c;
		} else if (c - length / 2. < lo) {
			shift = lo - (c - length / 2.);
		} else if (c + length / 2. > hi) {
			shift = hi - (c + length / 2.);
		}
		return new Interval(min + shift, max + shift);
	}

	/**
	 * @return the interval widened equally on both sides to the given length, in the same direction
	 */
	public Interval getEnlargedBothSides(double length) {
		double d = (length - getLength()) / 2.;
		return min <= max ? new Interval(min - d, max + d) : new Interval(min + d, max - d);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Interval && ((Interval) obj).min == min && ((Interval) obj).max == max;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(min) * 31 + Double.hashCode(max);
	}
}

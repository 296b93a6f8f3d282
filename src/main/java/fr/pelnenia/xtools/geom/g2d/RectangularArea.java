package fr.pelnenia.xtools.geom.g2d;

import fr.pelnenia.xtools.geom.g1d.Interval;

/**
 * A rectangle given by its x and y bounds; either axis may be given reversed.
 */
public class RectangularArea {

	private final double xmin;
	private final double ymin;
	private final double xmax;
	private final double ymax;

	public RectangularArea(double xmin, double ymin, double xmax, double ymax) {
		this.xmin = xmin;
		this.ymin = ymin;
		this.xmax = xmax;
		this.ymax = ymax;
	}

	public double getXmin() {
		return xmin;
	}

	public double getYmin() {
		return ymin;
	}

	public double getXmax() {
		return xmax;
	}

	public double getYmax() {
		return ymax;
	}

	public Interval getXRange() {
		return new Interval(xmin, xmax);
	}

	public Interval getYRange() {
		return new Interval(ymin, ymax);
	}

	public RectangularArea getWithXRange(Interval r) {
		return new RectangularArea(r.getMin(), ymin, r.getMax(), ymax);
	}

	public RectangularArea getWithYRange(Interval r) {
		return new RectangularArea(xmin, r.getMin(), xmax, r.getMax());
	}

	/**
	 * @return this area with each axis turned in the direction of the same axis of ref
	 */
	public RectangularArea getAligned(RectangularArea ref) {
		boolean swapx = (xmin <= xmax) != (ref.xmin <= ref.xmax);
		boolean swapy = (ymin <= ymax) != (ref.ymin <= ref.ymax);
		return new RectangularArea(swapx ? xmax : xmin, swapy ? ymax : ymin, swapx ? xmin : xmax, swapy ? ymin : ymax);
	}

	/**
	 * @return the common part, in the directions of this area, or null when there is none
	 */
	public RectangularArea getIntersection(RectangularArea o) {
		double xlo = Math.max(Math.min(xmin, xmax), Math.min(o.xmin, o.xmax));
		double xhi = Math.min(Math.max(xmin, xmax), Math.max(o.xmin, o.xmax));
		double ylo = Math.max(Math.min(ymin, ymax), Math.min(o.ymin, o.ymax));
		double yhi = Math.min(Math.max(ymin, ymax), Math.max(o.ymin, o.ymax));
		if (xlo > xhi || ylo > yhi) {
			return null;
		}
		return new RectangularArea(xmin <= xmax ? xlo : xhi, ymin <= ymax ? ylo : yhi, xmin <= xmax ? xhi : xlo,
				ymin <= ymax ? yhi : ylo);
	}
}

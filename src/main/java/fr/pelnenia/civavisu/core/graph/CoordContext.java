package fr.pelnenia.civavisu.core.graph;

import fr.pelnenia.xtools.geom.g2d.RectangularArea;
import fr.pelnenia.xtools.math.IntDimension;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

/**
 * The coordinates of a view: user bounds, pixel size, margins and local (normalisation)
 * transform. The drawing area is the pixel size less the margins; user (xmin, ymin) is drawn at
 * its top left corner and (xmax, ymax) at its bottom right one, before the local transform turns
 * or mirrors the drawing inside the area. "User image" coordinates are the user ones with x and
 * y swapped when the local transform is a quarter turn, as the image is laid out.
 */
public class CoordContext {

	public static class MarginDimension {
		private final int left;
		private final int right;
		private final int top;
		private final int bottom;

		public MarginDimension(int left, int right, int top, int bottom) {
			this.left = left;
			this.right = right;
			this.top = top;
			this.bottom = bottom;
		}
	}

	private static final MarginDimension NO_MARGINS = new MarginDimension(0, 0, 0, 0);

	private final RectangularArea userBounds;
	private final IntDimension pixsize;
	private final MarginDimension margins;
	private final AffineTransform localTr;
	/**
	 * Null when the drawing area or the user bounds are empty.
	 */
	private final AffineTransform user2Draw;

	public CoordContext() {
		this(new RectangularArea(0., 1., 1., 0.), new IntDimension(0, 0), null, new AffineTransform());
	}

	public CoordContext(RectangularArea userBounds, IntDimension pixsize, MarginDimension margins,
			AffineTransform localTr) {
		this.userBounds = userBounds;
		this.pixsize = pixsize;
		this.margins = margins != null ? margins : NO_MARGINS;
		this.localTr = localTr;
		AffineTransform tr = AffineTransform.getScaleInstance(getDrawWidth(), getDrawHeight());
		tr.translate(.5, .5);
		tr.concatenate(localTr);
		tr.translate(-.5, -.5);
		tr.scale(1. / (getXmax() - getXmin()), 1. / (getYmax() - getYmin()));
		tr.translate(-getXmin(), -getYmin());
		double det = tr.getDeterminant();
		user2Draw = det != 0. && Double.isFinite(det) ? tr : null;
	}

	public static void directRotate(AffineTransform tr) {
		tr.preConcatenate(AffineTransform.getQuadrantRotateInstance(1));
	}

	public static void reverseRotate(AffineTransform tr) {
		tr.preConcatenate(AffineTransform.getQuadrantRotateInstance(-1));
	}

	public static void xMirror(AffineTransform tr) {
		tr.preConcatenate(AffineTransform.getScaleInstance(-1., 1.));
	}

	public static void yMirror(AffineTransform tr) {
		tr.preConcatenate(AffineTransform.getScaleInstance(1., -1.));
	}

	public CoordContext newWithUserCoord(double xmin, double ymin, double xmax, double ymax) {
		return newWithUserCoord(new RectangularArea(xmin, ymin, xmax, ymax));
	}

	public CoordContext newWithUserCoord(RectangularArea area) {
		return new CoordContext(area, pixsize, margins, localTr);
	}

	public CoordContext newWithPixsize(int width, int height) {
		return new CoordContext(userBounds, new IntDimension(width, height), margins, localTr);
	}

	public RectangularArea getUserBounds() {
		return userBounds;
	}

	public MarginDimension getMargins() {
		return margins;
	}

	public AffineTransform getLocalTransform() {
		return localTr;
	}

	public double getXmin() {
		return userBounds.getXmin();
	}

	public double getXmax() {
		return userBounds.getXmax();
	}

	public double getYmin() {
		return userBounds.getYmin();
	}

	public double getYmax() {
		return userBounds.getYmax();
	}

	public int getPixwidth() {
		return pixsize.getWidth();
	}

	public int getPixheight() {
		return pixsize.getHeight();
	}

	public int getLmargin() {
		return margins.left;
	}

	public int getRmargin() {
		return margins.right;
	}

	public int getTmargin() {
		return margins.top;
	}

	public int getBmargin() {
		return margins.bottom;
	}

	public int getDrawWidth() {
		return Math.max(0, getPixwidth() - margins.left - margins.right);
	}

	public int getDrawHeight() {
		return Math.max(0, getPixheight() - margins.top - margins.bottom);
	}

	/**
	 * @return the drawing area in pixels of the component, in dst when it is given
	 */
	public Rectangle getDevClipRect(Rectangle dst) {
		Rectangle r = dst != null ? dst : new Rectangle();
		r.setBounds(margins.left, margins.top, getDrawWidth(), getDrawHeight());
		return r;
	}

	/**
	 * @return the drawing to component pixels transform, in dst when it is given
	 */
	public AffineTransform getDraw2DevTransform(AffineTransform dst) {
		AffineTransform tr = dst != null ? dst : new AffineTransform();
		tr.setToTranslation(margins.left, margins.top);
		return tr;
	}

	/**
	 * @return the user to drawing transform, or null when the area or the bounds are empty
	 */
	public AffineTransform getUser2DrawTransform() {
		return user2Draw == null ? null : new AffineTransform(user2Draw);
	}

	/**
	 * @return the user point at a pixel of the component, or null when the bounds are empty
	 */
	public Point2D getUserPoint(int x, int y) {
		try {
			return user2Draw == null ? null : user2Draw.inverseTransform(new Point2D.Double(x - margins.left, y - margins.top), null);
		} catch (NoninvertibleTransformException e) {
			return null;
		}
	}

	public AffineTransform getUser2DrawImageTransform() {
		AffineTransform tr = getUser2DrawTransform();
		if (tr != null && localTr.getShearX() != 0.) {
			tr.concatenate(new AffineTransform(0., 1., 1., 0., 0., 0.));
		}
		return tr;
	}

	public AffineTransform getDraw2UserImageTransform() {
		AffineTransform tr = getUser2DrawImageTransform();
		if (tr != null) {
			try {
				tr.invert();
			} catch (NoninvertibleTransformException e) {
				return null;
			}
		}
		return tr;
	}
}

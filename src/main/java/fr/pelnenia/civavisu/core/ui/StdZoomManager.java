/*
 * Keeps two rectangles in user coordinates: the full external bounds and an optional zoomed frame.
 * Whenever either of them, the isometric flag or the aspect ratio changes, it publishes a new
 * layout manager as its node value. That manager reads these fields when it computes a
 * CoordContext for a pixel size. Non-isometric mode maps the valid area straight onto the pixels.
 * Isometric mode enlarges one axis range by the ratio of the drawn lengths of one x unit and
 * aspectRatio y units.
 */
package fr.pelnenia.civavisu.core.ui;

import fr.pelnenia.civavisu.core.graph.CoordContext;
import fr.pelnenia.xtools.dn.ValueNode;
import fr.pelnenia.xtools.geom.g1d.Interval;
import fr.pelnenia.xtools.geom.g2d.Point2d;
import fr.pelnenia.xtools.geom.g2d.RectangularArea;
import fr.pelnenia.xtools.geom.g2d.Segment2d;
import fr.pelnenia.xtools.math.IntDimension;

import java.awt.geom.AffineTransform;

public class StdZoomManager
	extends ValueNode<ILayoutManager>
	implements IZoomManager
{
	/**
	 * The default external frame covers 0 to 1 on both axes.
	 */
	private RectangularArea extfr = new RectangularArea(0., 1., 1., 0.);
	/**
	 * Null means no zoom, and getZoomedUserBounds then falls back to extfr.
	 */
	private RectangularArea targetfr = null;

	private boolean iso = false;
	private double aspectRatio = 1.0;

	public void setExternalUserBounds(RectangularArea frame)
	{
		extfr = frame;
		rebuildLayoutManager();
	}

	public void setXExternalRange(double min, double max)
	{
		setExternalUserBounds(new RectangularArea(min, extfr.getYmin(), max, extfr.getYmax()));
	}

	public void setYExternalRange(double min, double max)
	{
		setExternalUserBounds(new RectangularArea(extfr.getXmin(), min, extfr.getXmax(), max));
	}

	public void setZoomedUserBounds(RectangularArea frame)
	{
		targetfr = frame;
		rebuildLayoutManager();
	}

	public RectangularArea getSelectionBound(RectangularArea asked)
	{
		// The requested area is first aligned with the external frame and then clipped to it.
		asked = asked.getAligned(extfr);
		asked = asked.getIntersection(extfr);
		return asked;
	}

	public RectangularArea getExternalUserBounds()
	{
		return extfr;
	}

	public RectangularArea getZoomedUserBounds()
	{
		if (targetfr == null)
			return extfr;
		return targetfr;
	}

	public boolean isAxisIndependant()
	{
		return !iso;
	}

	public void setIsometric(boolean iso)
	{
		// Only a real change publishes a new layout manager, so setting the same value again
		// triggers no update.
		if (this.iso != iso) {
			this.iso = iso;
			rebuildLayoutManager();
		}
	}

	public void setAspectRatio(double r)
	{
		if (aspectRatio != r) {
			aspectRatio = r;
			rebuildLayoutManager();
		}
	}

	public void undo()
	{
		targetfr = null;
		rebuildLayoutManager();
	}

	private void rebuildLayoutManager()
	{
		// The managers hold no state of their own; they read targetfr, extfr and aspectRatio each
		// time they compute.
		changeCurrentValue(iso ? new IsoLayoutManager() : new NonIsoLayoutManager());
	}

	private class NonIsoLayoutManager
		implements ILayoutManager
	{

		public CoordContext computeCoordContext(IntDimension pixsize, CoordContext.MarginDimension marginsize, AffineTransform r, CoordContext old)
		{
			int width = pixsize != null ? pixsize.getWidth() : 0;
			int height = pixsize != null ? pixsize.getHeight() : 0;
			// A missing or empty pixel size yields null instead of a context.
			if (height > 0 && width > 0) {
				RectangularArea vp = ZoomManagerHelper.buildValidArea(targetfr, extfr);
				return new CoordContext(vp, pixsize, marginsize, r);
			}
			return null;
		}
	}

	private class IsoLayoutManager
		implements ILayoutManager
	{

		public CoordContext computeCoordContext(IntDimension pixsize, CoordContext.MarginDimension marginsize, AffineTransform r, CoordContext old)
		{
			int width = pixsize != null ? pixsize.getWidth() : 0;
			int height = pixsize != null ? pixsize.getHeight() : 0;
			if (height > 0 && width > 0) {
				RectangularArea fr1;
				if ((fr1 = ZoomManagerHelper.buildValidArea(targetfr, extfr)) == null)
					return null;
				CoordContext ctx = new CoordContext(fr1, pixsize, marginsize, r);
				AffineTransform user2draw = ctx.getUser2DrawTransform();
				if (user2draw != null) {
					Segment2d segw = new Segment2d(Point2d.O, new Point2d(1., 0.)).getTransformed(user2draw);
					Segment2d segh = new Segment2d(Point2d.O, new Point2d(0., aspectRatio)).getTransformed(user2draw);
					// Square root of squared lengths gives the ratio of drawn lengths; if one x
					// unit draws as 2 pixels and aspectRatio y units draw as 4, ratio is 2 and the
					// y range is grown to twice its length.
					double ratio = Math.sqrt(segh.longueurPow2() / segw.longueurPow2());
					if (ratio > 1.0) {
						Interval yrange = fr1.getYRange();
						double newheight = ratio * yrange.getLength();
						// The grown range is constrained against the external y range for the new
						// height, then enlarged to that height on both sides.
						yrange = yrange.getConstrained(extfr.getYRange(), newheight);
						yrange = yrange.getEnlargedBothSides(newheight);
						return ctx.newWithUserCoord(fr1.getWithYRange(yrange));
					}
					else if (ratio < 1.0) {
						Interval xrange = fr1.getXRange();
						double newwidth = xrange.getLength() / ratio;
						xrange = xrange.getConstrained(extfr.getXRange(), newwidth);
						xrange = xrange.getEnlargedBothSides(newwidth);
						return ctx.newWithUserCoord(fr1.getWithXRange(xrange));
					}
					else {
						// A ratio of exactly 1 already meets the isometric condition, so the
						// context is used unchanged.
						return ctx;
					}
				}
			}
			// Null is also returned when the context has no user-to-draw transform.
			return null;
		}
	}

}

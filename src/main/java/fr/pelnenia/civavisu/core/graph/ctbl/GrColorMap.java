/*
 * Listens to a colour map node, asks for a redraw after each of its transactions, and draws the
 * drawing area one pixel row at a time. Each row centre is taken back to user coordinates. Its y
 * becomes a palette index through the ramp shape and the domain, and the row is filled across the
 * drawing width. Listening starts in the constructor and ends in releaseResources.
 */
package fr.pelnenia.civavisu.core.graph.ctbl;

import fr.pelnenia.civavisu.core.graph.CoordContext;
import fr.pelnenia.civavisu.core.graph.GrObj;
import fr.pelnenia.civavisu.mt.common.data.IndexColorModelUtil;
import fr.pelnenia.xtools.dn.ADataNodeListener;
import fr.pelnenia.xtools.geom.g1d.Interval;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.image.IndexColorModel;

/**
 * Draws the colour map of a node: each row of the drawing gets the colour of its user y value,
 * through the palette remapped to the ramp.
 */
public class GrColorMap extends GrObj {

	private final IRampColorMapNode ctNode;

	private final ADataNodeListener lst = new ADataNodeListener() {
		@Override
		protected void postProcessTransaction() {
			notifyUpdate();
		}
	};

	public GrColorMap(IRampColorMapNode ctNode) {
		this.ctNode = ctNode;
		lst.listenTo(ctNode);
	}

	@Override
	public void draw(Graphics2D g, CoordContext ctx) {
		IRampColorMap map = ctNode.getValue();
		AffineTransform tr = ctx.getUser2DrawTransform();
		if (map == null || tr == null) {
			return;
		}
		IndexColorModel cm = IndexColorModelUtil.buildIndexColorModel(map);
		try {
			tr.invert();
		} catch (NoninvertibleTransformException e) {
			return;
		}
		for (int y = 0; y < ctx.getDrawHeight(); y++) {
			// Only the row centre's user y is used, so x is 0.
			double v = tr.transform(new Point2D.Double(0., y + .5), null).getY();
			g.setColor(new Color(cm.getRGB(getIndex(map, v, cm.getMapSize()))));
			g.fillRect(0, y, ctx.getDrawWidth(), 1);
		}
	}

	/**
	 * @return the index of a value in the palettes of IndexColorModelUtil
	 */
	private static int getIndex(IRampColorMap map, double v, int nbCols) {
		Interval d = map.getDomain();
		int i;
		switch (map.getRampShape()) {
		case SYMETRIC:
			// Example: with 256 colours and domain max 10, v 2.5 gives index 64.
			i = (int) (v * nbCols / d.getMax());
			break;
		case ANTISYMETRIC:
			int k = (int) (Math.abs(v) * (nbCols / 2 - 1) / d.getMax());
			// Example with 256 colours and max 10: v 5 gives k 63 and index 191, and v -5 gives
			// index 64.
			i = v >= 0 ? nbCols / 2 + k : nbCols / 2 - 1 - k;
			break;
		default:
			double lo = Math.min(d.getMin(), d.getMax());
			i = (int) (nbCols * (v - lo) / (Math.max(d.getMin(), d.getMax()) - lo));
		}
		// Values outside the domain are clamped to the end colours.
		return Math.max(0, Math.min(nbCols - 1, i));
	}

	@Override
	public void releaseResources() {
		lst.stopAllListening();
	}
}

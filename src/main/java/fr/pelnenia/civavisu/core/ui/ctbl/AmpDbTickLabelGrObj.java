/*
 * Draws a horizontal tick across the view's full x range at each raw amplitude. Each tick is
 * labelled with the amplitude converted by the reference unit, followed by the unit's name. A
 * listener on the unit and tick nodes calls notifyUpdate after each of their transactions, and
 * releaseResources stops it listening.
 */
package fr.pelnenia.civavisu.core.ui.ctbl;

import fr.pelnenia.civavisu.core.graph.CoordContext;
import fr.pelnenia.civavisu.core.graph.GrObj;
import fr.pelnenia.common.util.units.IUnit;
import fr.pelnenia.common.util.units.IUnitNode;
import fr.pelnenia.xtools.dn.ADataNodeListener;
import fr.pelnenia.xtools.dn.IROValueNode;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.text.DecimalFormat;

/**
 * Ticks across a colour bar at raw amplitudes, each labelled with its value in the reference unit
 * (for instance -3 dB).
 */
public class AmpDbTickLabelGrObj extends GrObj {

	private static final DecimalFormat FORMAT = new DecimalFormat("0.#");

	private final IUnitNode refUnitNode;

	private final IROValueNode<double[]> ticksRawNode;

	private final ADataNodeListener lst = new ADataNodeListener() {
		@Override
		protected void postProcessTransaction() {
			notifyUpdate();
		}
	};

	public AmpDbTickLabelGrObj(IUnitNode refUnitNode, IROValueNode<double[]> ticksRawNode) {
		this.refUnitNode = refUnitNode;
		this.ticksRawNode = ticksRawNode;
		lst.listenTo(refUnitNode);
		lst.listenTo(ticksRawNode);
	}

	@Override
	public void draw(Graphics2D g, CoordContext ctx) {
		AffineTransform tr = ctx.getUser2DrawTransform();
		double[] ticks = ticksRawNode.getValue();
		IUnit unit = refUnitNode.getValue();
		// Nothing is drawn while the transform, the tick array or the unit is missing, and an
		// empty tick array also draws nothing.
		if (tr == null || ticks == null || unit == null) {
			return;
		}
		for (double raw : ticks) {
			Point2D p1 = tr.transform(new Point2D.Double(ctx.getXmin(), raw), null);
			Point2D p2 = tr.transform(new Point2D.Double(ctx.getXmax(), raw), null);
			g.draw(new Line2D.Double(p1, p2));
			// The label starts 2 px right of the tick's leftmost end, with its baseline 2 px above
			// the tick. FORMAT keeps at most one decimal, so displayed values of -3.04 and -2.96
			// both read "-3".
			g.drawString(FORMAT.format(unit.getDisplayed(raw)) + " " + unit.getName(), (float) Math.min(p1.getX(), p2.getX()) + 2f,
					(float) p1.getY() - 2f);
		}
	}

	@Override
	public void releaseResources() {
		lst.stopAllListening();
	}
}

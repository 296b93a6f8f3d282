package fr.pelnenia.civavisu.core.graph.curseur.serv;

import fr.pelnenia.civavisu.core.graph.CoordContext;
import fr.pelnenia.civavisu.core.graph.GrObj;
import fr.pelnenia.civavisu.core.graph.GrObjContainer;
import fr.pelnenia.civavisu.core.graph.curseur.HGraphCursor;
import fr.pelnenia.civavisu.core.graph.curseur.VGraphCursor;
import fr.pelnenia.xtools.dn.ADataNodeListener;
import fr.pelnenia.xtools.dn.IROValueNode;
import fr.pelnenia.xtools.dn.IValueNode;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

/**
 * A cross of two standard cursors: a vertical line on the x value and a horizontal one on the y
 * value of a view, each dragged on its own.
 */
public abstract class ABiStandardCursor extends GrObjContainer {

	private final IValueNode<Double> xNode;

	private final IValueNode<Double> yNode;

	protected ABiStandardCursor(IValueNode<Double> xNode, IValueNode<Double> yNode) {
		this.xNode = xNode;
		this.yNode = yNode;
		addGraphic(new VGraphCursor(xNode));
		addGraphic(new HGraphCursor(yNode));
	}

	/**
	 * Shows, dashed on each side of each cursor, the slab of the section of that thickness across
	 * its axis; none while a thickness is 0.
	 */
	public void initSectionThickness(IROValueNode<Double> xThickNode, IROValueNode<Double> yThickNode) {
		addGraphic(new Thickness(xNode, xThickNode, true));
		addGraphic(new Thickness(yNode, yThickNode, false));
	}

	private static final class Thickness extends GrObj {

		private final IROValueNode<Double> valueNode;

		private final IROValueNode<Double> thickNode;

		private final boolean vertical;

		private final ADataNodeListener lst = new ADataNodeListener() {
			@Override
			protected void postProcessTransaction() {
				notifyUpdate();
			}
		};

		Thickness(IROValueNode<Double> valueNode, IROValueNode<Double> thickNode, boolean vertical) {
			this.valueNode = valueNode;
			this.thickNode = thickNode;
			this.vertical = vertical;
			lst.listenTo(valueNode);
			lst.listenTo(thickNode);
		}

		@Override
		public void draw(Graphics2D g, CoordContext ctx) {
			AffineTransform tr = ctx.getUser2DrawTransform();
			Double v = valueNode.getValue();
			Double t = thickNode.getValue();
			if (tr == null || v == null || t == null || t <= 0) {
				return;
			}
			g.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] {3f, 3f}, 0f));
			for (double w : new double[] {v - t / 2, v + t / 2}) {
				g.draw(new Line2D.Double(tr.transform(vertical ? new Point2D.Double(w, ctx.getYmin()) : new Point2D.Double(ctx
						.getXmin(), w), null), tr.transform(vertical ? new Point2D.Double(w, ctx.getYmax()) : new Point2D.Double(ctx
						.getXmax(), w), null)));
			}
		}

		@Override
		public void releaseResources() {
			lst.stopAllListening();
		}
	}
}

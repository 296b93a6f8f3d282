package fr.pelnenia.visudck.core.graph.scale;

import fr.pelnenia.civavisu.core.graph.CoordContext;
import fr.pelnenia.civavisu.core.graph.GrObj;
import fr.pelnenia.common.util.units.IUnit;
import fr.pelnenia.common.util.units.IUnitNode;
import fr.pelnenia.xtools.dn.ADataNodeListener;
import fr.pelnenia.xtools.dn.IROValueNode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;

/**
 * The scale of the user x (horizontal) or y (vertical) axis, drawn in the margin below or left of
 * the drawing area, whichever the axis runs along as the view is turned: about five ticks at round
 * values of the unit, and at the end the axis name with its unit, which is left out while the
 * auxiliary views are shown.
 */
public abstract class ABasicScaleGrObj extends GrObj {

	private static final DecimalFormat FORMAT = new DecimalFormat("0.###");

	private static final int TICK = 3;

	private final String name;

	private final IUnitNode unitNode;

	private final IROValueNode<Boolean> multiViewEnableNode;

	private final boolean horizontal;

	private Color backgroundColor = Color.WHITE;

	private Color textColor = Color.BLACK;

	private Color labelColor = Color.BLACK;

	private boolean unitVisible = true;

	private final ADataNodeListener lst = new ADataNodeListener() {
		@Override
		protected void postProcessTransaction() {
			notifyUpdate();
		}
	};

	protected ABasicScaleGrObj(String name, IUnitNode unitNode, IROValueNode<Boolean> multiViewEnableNode, boolean horizontal) {
		this.name = name;
		this.unitNode = unitNode;
		this.multiViewEnableNode = multiViewEnableNode;
		this.horizontal = horizontal;
		lst.listenTo(unitNode);
		lst.listenTo(multiViewEnableNode);
	}

	public void setBackgroundColor(Color backgroundColor) {
		this.backgroundColor = backgroundColor;
		notifyUpdate();
	}

	public void setTextColor(Color textColor) {
		this.textColor = textColor;
		notifyUpdate();
	}

	public void setLabelColor(Color labelColor) {
		this.labelColor = labelColor;
		notifyUpdate();
	}

	public void setUnitVisible(boolean unitVisible) {
		this.unitVisible = unitVisible;
		notifyUpdate();
	}

	/**
	 * @return the value of a raw value on which ticks are laid at round steps
	 */
	protected double toTick(IUnit unit, double raw) {
		return unit.getDisplayed(raw);
	}

	protected double fromTick(IUnit unit, double tick) {
		return unit.getRaw(tick);
	}

	protected String getTickLabel(IUnit unit, double raw) {
		return FORMAT.format(unit.getDisplayed(raw));
	}

	@Override
	public void draw(Graphics2D gRo, CoordContext ctx) {
		AffineTransform tr = ctx.getUser2DrawTransform();
		IUnit unit = unitNode == null ? null : unitNode.getValue();
		if (tr == null || unit == null) {
			return;
		}
		Graphics2D g = (Graphics2D) gRo.create();
		try {
			g.setClip(null);
			int w = ctx.getDrawWidth();
			int h = ctx.getDrawHeight();
			Point2D along = tr.deltaTransform(new Point2D.Double(horizontal ? 1 : 0, horizontal ? 0 : 1), null);
			boolean bottom = Math.abs(along.getX()) > Math.abs(along.getY());
			g.setColor(backgroundColor);
			g.fill(bottom ? new Rectangle2D.Double(0, h, w, ctx.getBmargin()) : new Rectangle2D.Double(-ctx.getLmargin(), 0,
					ctx.getLmargin(), h));
			double min = horizontal ? ctx.getXmin() : ctx.getYmin();
			double max = horizontal ? ctx.getXmax() : ctx.getYmax();
			double t0 = Math.min(toTick(unit, min), toTick(unit, max));
			double t1 = Math.max(toTick(unit, min), toTick(unit, max));
			double step = Math.pow(10, Math.floor(Math.log10((t1 - t0) / 5)));
			step *= (t1 - t0) / step > 25 ? 5 : (t1 - t0) / step > 10 ? 2 : 1;
			boolean named = !Boolean.TRUE.equals(multiViewEnableNode == null ? null : multiViewEnableNode.getValue());
			String label = unitVisible ? name + " (" + unit.getName() + ")" : name;
			// The ticks end where the name starts.
			double end = named ? g.getFontMetrics().stringWidth(label) + 4 : 0;
			g.setColor(textColor);
			for (double t = Math.ceil(t0 / step) * step; step > 0 && t <= t1 + step * 1e-9; t += step) {
				double raw = fromTick(unit, t);
				Point2D p = tr.transform(horizontal ? new Point2D.Double(raw, ctx.getYmin()) : new Point2D.Double(ctx.getXmin(), raw),
						null);
				double pos = bottom ? p.getX() : p.getY();
				String tick = getTickLabel(unit, raw);
				double half = g.getFontMetrics().stringWidth(tick) / 2.;
				g.draw(bottom ? new Line2D.Double(pos, h, pos, h + TICK) : new Line2D.Double(-TICK, pos, 0, pos));
				if (bottom ? pos + half < w - end : pos - half > end) {
					drawText(g, tick, pos, h, 0.5f, bottom);
				}
			}
			if (named) {
				g.setColor(labelColor);
				drawText(g, label, bottom ? w : 0, h, 1f, bottom);
			}
		} finally {
			g.dispose();
		}
	}

	/**
	 * Draws a text along the bottom band or the left one, anchored at pos by its fraction anchor of
	 * its length; the texts of the left band read upwards.
	 */
	private static void drawText(Graphics2D g, String text, double pos, int h, float anchor, boolean bottom) {
		int length = g.getFontMetrics().stringWidth(text);
		AffineTransform old = g.getTransform();
		if (bottom) {
			g.translate(pos, h + TICK + g.getFontMetrics().getAscent());
		} else {
			g.translate(-TICK - 1, pos);
			g.rotate(-Math.PI / 2);
		}
		g.drawString(text, -anchor * length, 0f);
		g.setTransform(old);
	}

	@Override
	public void releaseResources() {
		lst.stopAllListening();
	}
}

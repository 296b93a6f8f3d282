package fr.pelnenia.civavisu.core.graph.curseur;

import fr.pelnenia.civavisu.core.graph.CoordContext;
import fr.pelnenia.civavisu.core.graph.GrObj;
import fr.pelnenia.xtools.dn.ADataNodeListener;
import fr.pelnenia.xtools.dn.IValueNode;

import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.text.DecimalFormat;

/**
 * A cursor on the value of a node: a line across the view, with a label. When the node is
 * settable, the cursor is dragged with the mouse from a few pixels around it and sets the value.
 */
public abstract class AStandardCursor extends GrObj {

	protected static final DecimalFormat FORMAT = new DecimalFormat("0.##");

	private static final double PICK_DISTANCE = 3.;

	private final IValueNode<Double> valueNode;

	private final ADataNodeListener lst = new ADataNodeListener() {
		@Override
		protected void postProcessTransaction() {
			notifyUpdate();
		}
	};

	private boolean labelVisible = true;

	private boolean dragging = false;

	protected AStandardCursor(IValueNode<Double> valueNode) {
		this.valueNode = valueNode;
		lst.listenTo(valueNode);
	}

	protected IValueNode<Double> getValueNode() {
		return valueNode;
	}

	protected boolean isLabelVisible() {
		return labelVisible;
	}

	public void setLabelVisible(boolean labelVisible) {
		this.labelVisible = labelVisible;
		notifyUpdate();
	}

	/**
	 * @return the line of the cursor at a value, in user coordinates
	 */
	protected abstract Line2D getUserLine(double value, CoordContext ctx);

	/**
	 * @return the value the cursor takes at a user point
	 */
	protected abstract double getValue(Point2D user);

	/**
	 * @return the line in drawing coordinates, or null when it cannot be placed
	 */
	protected final Line2D getLine(CoordContext ctx) {
		AffineTransform tr = ctx.getUser2DrawTransform();
		Double v = valueNode.getValue();
		if (tr == null || v == null) {
			return null;
		}
		Line2D line = getUserLine(v, ctx);
		return new Line2D.Double(tr.transform(line.getP1(), null), tr.transform(line.getP2(), null));
	}

	private double getDistance(Point2D pt, CoordContext ctx) {
		Line2D line = getLine(ctx);
		return line == null ? Double.POSITIVE_INFINITY : line.ptSegDist(pt);
	}

	private double getValueAt(Point2D pt, CoordContext ctx) {
		try {
			return getValue(ctx.getUser2DrawTransform().inverseTransform(pt, null));
		} catch (NoninvertibleTransformException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Point2D toDraw(MouseEvent e, CoordContext ctx) {
		return new Point2D.Double(e.getX() - ctx.getLmargin(), e.getY() - ctx.getTmargin());
	}

	@Override
	public boolean mousePressed(MouseEvent e, CoordContext ctx) {
		if (valueNode.isSettable() && getDistance(toDraw(e, ctx), ctx) <= PICK_DISTANCE
				&& getOwner().startGrabEvents(this)) {
			dragging = true;
		}
		return dragging;
	}

	@Override
	public boolean mouseDragged(MouseEvent e, CoordContext ctx) {
		if (dragging) {
			valueNode.setValue(getValueAt(toDraw(e, ctx), ctx));
		}
		return dragging;
	}

	@Override
	public boolean mouseReleased(MouseEvent e, CoordContext ctx) {
		if (!dragging) {
			return false;
		}
		dragging = false;
		getOwner().stopGrabEvents(this);
		return true;
	}

	@Override
	public void releaseResources() {
		lst.stopAllListening();
	}
}

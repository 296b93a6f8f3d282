package fr.pelnenia.civavisu.core.graph.curseur;

import fr.pelnenia.civavisu.core.graph.CoordContext;
import fr.pelnenia.civavisu.core.graph.GrObj;
import fr.pelnenia.xtools.dn.ADataNodeListener;
import fr.pelnenia.xtools.dn.IValueNode;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

/**
 * A cursor on the value of a node, with a label. When the node is settable, the cursor is
 * dragged with the mouse from a few pixels around it and sets the value.
 */
public abstract class AStandardCursor extends GrObj {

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
	 * @return the distance in pixels from a drawing point to the cursor
	 */
	protected abstract double getDistance(Point2D pt, CoordContext ctx);

	/**
	 * @return the value the cursor takes at a drawing point
	 */
	protected abstract double getValueAt(Point2D pt, CoordContext ctx);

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

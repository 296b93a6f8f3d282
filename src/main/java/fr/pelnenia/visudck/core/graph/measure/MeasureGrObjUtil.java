package fr.pelnenia.visudck.core.graph.measure;

import fr.pelnenia.civavisu.core.graph.GrObj;
import fr.pelnenia.common.util.units.IUnitNode;
import fr.pelnenia.visudck.core.ui.ACvMultiViewControl2D;
import fr.pelnenia.xtools.dn.IROValueNode;
import fr.pelnenia.xtools.dn.IValueNode;
import fr.pelnenia.xtools.dn.ValueNode;
import fr.pelnenia.xtools.geom.g2d.Point2d;
import fr.pelnenia.xtools.geom.g2d.RectangularArea;

public final class MeasureGrObjUtil {

	private MeasureGrObjUtil() {
	}

	/**
	 * The two ends of a measure, in user coordinates.
	 */
	public static final class MeasureContext {

		private final IValueNode<Point2d> point1Node;
		private final IValueNode<Point2d> point2Node;

		public MeasureContext(Point2d point1, Point2d point2) {
			point1Node = new ValueNode<Point2d>(point1);
			point2Node = new ValueNode<Point2d>(point2);
		}

		public IValueNode<Point2d> getPoint1Node() {
			return point1Node;
		}

		public IValueNode<Point2d> getPoint2Node() {
			return point2Node;
		}

		/**
		 * @return the distance between the ends, in user units
		 */
		public double getDistance() {
			return Math.hypot(point2Node.getValue().getX() - point1Node.getValue().getX(),
					point2Node.getValue().getY() - point1Node.getValue().getY());
		}
	}

	/**
	 * A measure shown on a view, until removed.
	 */
	public static final class MeasureGrObjManager {

		private final ACvMultiViewControl2D<?, ?, ?> view;
		private final GrObj grObj;

		private MeasureGrObjManager(ACvMultiViewControl2D<?, ?, ?> view, GrObj grObj) {
			this.view = view;
			this.grObj = grObj;
		}

		public void remove() {
			view.removeService(grObj);
			grObj.releaseResources();
		}
	}

	/**
	 * Adds a measure inside the bounds, or the view's user bounds when there are none, as a
	 * service of the view.
	 */
	public static MeasureGrObjManager addMeasureGrObj(ACvMultiViewControl2D<?, ?, ?> view,
			IROValueNode<RectangularArea> boundsNode, IUnitNode unitNode, IMeasureContextFactory contextFactory,
			IMeasureGrObjFactory grObjFactory) {
		RectangularArea bounds = boundsNode != null ? boundsNode.getValue()
				: view.getCoordContextNode().getValue().getUserBounds();
		GrObj grObj = grObjFactory.build(contextFactory.build(bounds), unitNode);
		view.addService(grObj);
		return new MeasureGrObjManager(view, grObj);
	}
}

package fr.pelnenia.visudck.us.ibst.ui_new;

import fr.pelnenia.civavisu.core.graph.CoordContext;
import fr.pelnenia.civavisu.core.graph.GrObj;
import fr.pelnenia.civavisu.us.ibst.data.echody.EchoDynAlgoResult;
import fr.pelnenia.visudck.core.ui.ACvMultiViewControl2D;
import fr.pelnenia.xtools.dn.ADataNodeListener;
import fr.pelnenia.xtools.dn.IInstanceNode;
import fr.pelnenia.xtools.dn.IROValueNode;
import fr.pelnenia.xtools.geom.g1d.Interval;
import fr.pelnenia.xtools.geom.g2d.RectangularArea;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

/**
 * Shows the echo-dynamic curves of a specimen scan beside it: that of its columns in the Up view,
 * over the horizontal range the main view shows, and that of its rows in the Right view, over the
 * vertical range it shows; the amplitude axis goes from 0 to the reference amplitude, upwards and
 * rightwards.
 */
public class MultiViewSpecimenScanController {

	/**
	 * What the controller reads of the scan and does on its views.
	 */
	public interface ISpecimenScanAccessor {

		IInstanceNode<EchoDynAlgoResult> getEchoDynAlgoResultNode();

		IROValueNode<CoordContext> getCoordContextNode();

		void addService(GrObj grObj, ACvMultiViewControl2D.ETypeView typeView);

		void removeService(GrObj grObj, ACvMultiViewControl2D.ETypeView typeView);

		void setExternalUserBounds(RectangularArea bounds, ACvMultiViewControl2D.ETypeView typeView);

		/**
		 * @return the range of an axis quantity of the scan's data: 13 that of the amplitudes
		 */
		Interval getRange(int axisQte);
	}

	private final ISpecimenScanAccessor accessor;

	private final Curve up = new Curve(true);

	private final Curve right = new Curve(false);

	private final ADataNodeListener lst = new ADataNodeListener() {
		@Override
		protected void postProcessTransaction() {
			updateBounds();
		}
	};

	public MultiViewSpecimenScanController(ISpecimenScanAccessor accessor) {
		this.accessor = accessor;
	}

	public void populate() {
		accessor.addService(up, ACvMultiViewControl2D.ETypeView.Up);
		accessor.addService(right, ACvMultiViewControl2D.ETypeView.Right);
		lst.listenTo(accessor.getCoordContextNode());
		lst.listenTo(accessor.getEchoDynAlgoResultNode());
		updateBounds();
	}

	private void updateBounds() {
		CoordContext ctx = accessor.getCoordContextNode().getValue();
		Interval amp = accessor.getRange(13);
		Point2D from = ctx == null ? null : ctx.getUserPoint(ctx.getLmargin(), ctx.getTmargin());
		if (from != null && amp != null) {
			Point2D to = ctx.getUserPoint(ctx.getLmargin() + ctx.getDrawWidth(), ctx.getTmargin() + ctx.getDrawHeight());
			accessor.setExternalUserBounds(new RectangularArea(from.getX(), amp.getMin(), to.getX(), amp.getMax()),
					ACvMultiViewControl2D.ETypeView.Up);
			accessor.setExternalUserBounds(new RectangularArea(amp.getMax(), from.getY(), amp.getMin(), to.getY()),
					ACvMultiViewControl2D.ETypeView.Right);
		}
		up.refresh();
		right.refresh();
	}

	public void releaseResources() {
		lst.stopAllListening();
		accessor.removeService(up, ACvMultiViewControl2D.ETypeView.Up);
		accessor.removeService(right, ACvMultiViewControl2D.ETypeView.Right);
	}

	private final class Curve extends GrObj {

		private final boolean horizontal;

		Curve(boolean horizontal) {
			this.horizontal = horizontal;
		}

		void refresh() {
			notifyUpdate();
		}

		@Override
		public void draw(Graphics2D g, CoordContext ctx) {
			EchoDynAlgoResult res = accessor.getEchoDynAlgoResultNode().getInstance();
			AffineTransform tr = ctx.getUser2DrawTransform();
			if (res != null && tr != null) {
				Path2D curve = horizontal ? res.getCurveH() : res.getCurveV();
				g.draw(tr.createTransformedShape(curve));
			}
		}
	}
}

package fr.pelnenia.visudck.us.ibst.oper.roi.max;

import fr.pelnenia.civavisu.mt.common.algo.Cell;
import fr.pelnenia.civavisu.us.common.algo.ICellData;
import fr.pelnenia.civavisu.us.ibst.roi.session.IIbstRoiContext;
import fr.pelnenia.visudck.core.graph.roi.IRoiInstance;
import fr.pelnenia.visudck.us.ibst.graph.IAlgoResult;
import fr.pelnenia.visudck.us.ibst.ui.AScan2D;
import fr.pelnenia.visudck.us.ibst.ui_new.ASpecimenScan;
import fr.pelnenia.xtools.dn.IROValueNode;
import fr.pelnenia.xtools.dn.UnavailableValueException;
import fr.pelnenia.xtools.dn.ValueNode;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

/**
 * The measure of the maximum amplitude in a region, attached to its context: the greatest
 * absolute amplitude of the cells, of the scan of the specimen view the context is attached to,
 * whose centre lies in the region; null without such a scan or cell. It follows the region and
 * the scan.
 */
public final class AmpMeasureOperator extends ValueNode<Double> {

	private final IIbstRoiContext<? extends IRoiInstance> roiContext;

	private final IROValueNode<IAlgoResult> algoResultNode;

	private AmpMeasureOperator(IIbstRoiContext<? extends IRoiInstance> roiContext, IROValueNode<IAlgoResult> algoResultNode) {
		this.roiContext = roiContext;
		this.algoResultNode = algoResultNode;
		listenTo(roiContext.getRoiInstanceNode());
		listenTo(algoResultNode);
		cancelInstance();
	}

	public static AmpMeasureOperator build(IIbstRoiContext<? extends IRoiInstance> roiContext) {
		Object view = roiContext.getAttached(AScan2D.class);
		AmpMeasureOperator operator = new AmpMeasureOperator(roiContext, view instanceof ASpecimenScan ? ((ASpecimenScan) view)
				.getRefAlgoResultNode() : null);
		roiContext.attach(AmpMeasureOperator.class, operator);
		return operator;
	}

	@Override
	public boolean isSettable() {
		return false;
	}

	@Override
	protected void postProcessTransaction() {
		IAlgoResult res = algoResultNode == null ? null : algoResultNode.getValue();
		IRoiInstance roi = roiContext.getRoiInstanceNode().getValue();
		Double max = null;
		if (res != null && roi != null) {
			AffineTransform draw2User;
			try {
				draw2User = res.getCoordContext().getUser2DrawTransform().createInverse();
			} catch (NoninvertibleTransformException e) {
				throw new UnavailableValueException(e);
			}
			for (Cell<? extends ICellData> cell : res.getGrid().getCells()) {
				if (roi.getShape().contains(draw2User.transform(new Point2D.Double(cell.getI() + .5, cell.getJ() + .5), null))) {
					max = Math.max(max == null ? 0. : max, Math.abs(cell.getData().getAmplitude()));
				}
			}
		}
		changeCurrentValue(max);
	}
}

/*
 * Side specimen view: an ASpecimenScan bound to the ySpecimen axis, with the same construction and
 * getters as the front view. Its user frame takes its Y range from the XZ projection of the
 * current instance's user bounds. Its X range comes from the global trajectory's first axis,
 * shifted by element 0 of the Cartesian control offsets rather than element 1. A caught data
 * access failure is logged and yields null.
 */
package fr.pelnenia.visudck.us.ibst.ui_new;

import fr.pelnenia.civavisu.core.util.UserFrame3D;
import fr.pelnenia.civavisu.us.ibst.data.axis.EIbstAxis;
import fr.pelnenia.civavisu.us.ibst.session.IIbstViewContext;
import fr.pelnenia.impact.core.DefaultContext;
import fr.pelnenia.impact.core.node.model.MotionTrajectoryNode;
import fr.pelnenia.impact.uimodel.TrajectoryAxis;
import fr.pelnenia.impact.uimodel.TrajectoryEncodedAxis;
import fr.pelnenia.impact.uimodel.TrajectoryTimeAxis;
import fr.pelnenia.visudck.us.ibst.data.iterators.signals.DataAccessorBuilder;
import fr.pelnenia.visudck.us.ibst.ui.EIbstTypeView;
import fr.pelnenia.xtools.dn.IValueNode;
import fr.pelnenia.xtools.dn.UnavailableInstanceException;
import fr.pelnenia.xtools.dn.ValueNode;
import fr.pelnenia.xtools.dn.dbl.IDoubleNode;
import fr.pelnenia.xtools.geom.g2d.RectangularArea;

import java.util.logging.Level;

/**
 *
 * Vue de coté
 */

public final class SideView extends ASpecimenScan {

	private static final long serialVersionUID = 2491493919880716117L;
	/**
	 * Starts at WHOLE_SIGNAL and is only read back through getIterateDataNode.
	 */
	private final IValueNode<DataAccessorBuilder.ITERATE_POLICY> iterateDataNode;
	private final IDoubleNode seuilNode;

	public SideView(final IIbstViewContext srcCtx) {
		super(EIbstTypeView.SideView, srcCtx);
		this.iterateDataNode= new ValueNode<DataAccessorBuilder.ITERATE_POLICY>(DataAccessorBuilder.ITERATE_POLICY.WHOLE_SIGNAL);
		// Kept as given by the construction context for the whole life of the view.
		this.seuilNode= srcCtx.getSeuilAlgoProjNode();
	}

	@Override
	protected EIbstAxis internalGetAxis() {
		return EIbstAxis.ySpecimen;
	}

	@Override
	protected RectangularArea getUserFrame() {
		try {
			IIbstViewContext viewCtx= internalGetCurrentViewContext();
			UserFrame3D space= viewCtx.getSourceNode().getInstance().getUserBounds();
			// Only the extent's Y bounds are used below; its X bounds are replaced by the
			// trajectory range.
			RectangularArea extent= space.getProjectionXZ(COORD_SYSTEM_IMM);
			MotionTrajectoryNode trajectoryNode= DefaultContext.getGlobalContext()
					.getImpactNode().getApplicationNode().getFamilleAppNode().getLayoutAcquisitionNode()
					.getOffsetNode().getTrajectoryNode();
			TrajectoryAxis firstAxis= trajectoryNode.getFirstAxisNode().getValue();
			double start= 0;
			double end= 0;
			// Encoded axes give an explicit start and end, while time axes give zero to duration;
			// any other type, null included, throws UnsupportedOperationException to the caller.
			if (firstAxis instanceof TrajectoryEncodedAxis) {
				final TrajectoryEncodedAxis encTj= (TrajectoryEncodedAxis) firstAxis;
				start= encTj.getStart();
				end= encTj.getEnd();
			} else {
				if (firstAxis instanceof TrajectoryTimeAxis) {
					final TrajectoryTimeAxis timeTj= (TrajectoryTimeAxis) firstAxis;
					start= 0F;
					end= timeTj.getDuration();
				} else {
					throw new UnsupportedOperationException();
				}
			}
			// The same offset element is added to both ends, so the width of the range equals end
			// minus start.
			double[] controlOffsets= viewCtx.getSourceNode().getInstance().getModel()
					.getCartesianControlOffsets();
			// Example: a time axis of duration 12 with offset 4 gives X from 4 to 16.
			return new RectangularArea(start + controlOffsets[0], extent.getYmin(), end + controlOffsets[0],
					extent.getYmax());
		} catch (UnavailableInstanceException e) {
			LOGGER.log(Level.SEVERE, ERRORS.getString("errDataAccess"), e);
		} catch (InterruptedException e) {
			LOGGER.log(Level.SEVERE, ERRORS.getString("errDataAccess"), e);
		}
		// Null means the frame could not be read, after the failure was logged.
		return null;
	}

	/**
	 * @see fr.pelnenia.visudck.us.ibst.ui_new.ASpecimenScan#getIterateDataNode()
	 */
	@Override
	protected IValueNode<DataAccessorBuilder.ITERATE_POLICY> getIterateDataNode() {
		return iterateDataNode;
	}

	/**
	 * @see fr.pelnenia.visudck.us.ibst.ui_new.ASpecimenScan#getSeuilNode()
	 */
	@Override
	protected IDoubleNode getSeuilNode() {
		return seuilNode;
	}

}

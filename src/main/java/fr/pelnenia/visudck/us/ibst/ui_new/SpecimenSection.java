package fr.pelnenia.visudck.us.ibst.ui_new;

import fr.pelnenia.civa.math.CoordSystemImm;
import fr.pelnenia.civavisu.core.util.UserFrame3D;
import fr.pelnenia.civavisu.us.ibst.data.axis.EIbstAxis;
import fr.pelnenia.civavisu.us.ibst.data.axis.IbstAxisHelper;
import fr.pelnenia.civavisu.us.ibst.session.IIbstViewContext;
import fr.pelnenia.visudck.us.ibst.data.iterators.signals.DataAccessorBuilder;
import fr.pelnenia.visudck.us.ibst.ui.EIbstTypeView;
import fr.pelnenia.xtools.dn.AInstanceNode;
import fr.pelnenia.xtools.dn.IInstanceNode;
import fr.pelnenia.xtools.dn.IROValueNode;
import fr.pelnenia.xtools.dn.IValueNode;
import fr.pelnenia.xtools.dn.IValuedInstance;
import fr.pelnenia.xtools.dn.UnavailableInstanceException;
import fr.pelnenia.xtools.dn.ValueNode;
import fr.pelnenia.xtools.dn.ValuedInstance;
import fr.pelnenia.xtools.dn.dbl.IDoubleNode;
import fr.pelnenia.xtools.geom.g2d.RectangularArea;

import java.util.logging.Level;

/**
 * A section of the specimen: the acquisitions of the slab, of the section thickness, centred on
 * the cursor of the quantity across the plane of its type, projected on that plane, over the
 * extent of the specimen in it, with the cut of its CAD profile by the plane at the cursor. The
 * Cartesian sections are the C section (TopViewSection, across z), the B section (SideViewSection,
 * across y) and the front one (FrontViewSection, across x); the cylindrical ones have no profile.
 */
public final class SpecimenSection extends ASpecimenScan.Section {

	private static final long serialVersionUID = 1L;

	private final IValueNode<DataAccessorBuilder.ITERATE_POLICY> iterateDataNode = new ValueNode<DataAccessorBuilder.ITERATE_POLICY>(
			DataAccessorBuilder.ITERATE_POLICY.WHOLE_SIGNAL);

	private final IDoubleNode seuilNode;

	public SpecimenSection(EIbstTypeView typeView, IIbstViewContext srcCtx) {
		super(typeView, srcCtx);
		this.seuilNode = srcCtx.getSeuilAlgoProjNode();
	}

	@Override
	protected int internalGetQteCurseur() {
		return getFixedDimensions()[0];
	}

	@Override
	protected EIbstAxis internalGetAxis() {
		return IbstAxisHelper.convertToAxis(getFixedDimensions())[0];
	}

	/**
	 * The plane at the cursor: the profile is drawn in the axes of the view.
	 */
	@Override
	protected IInstanceNode<IValuedInstance<CoordSystemImm>> getCoordSystemNode() {
		final IROValueNode<Double> cursor = internalGetCurrentViewContext().getQteCurseur(internalGetQteCurseur());
		return new AInstanceNode<IValuedInstance<CoordSystemImm>>() {
			{
				listenTo(cursor);
			}

			@Override
			protected IValuedInstance<CoordSystemImm> newInstance() {
				double c = cursor.getValue();
				switch (getTypeView().getPlanProj()) {
				case XY:
					return new ValuedInstance<CoordSystemImm>(new CoordSystemImm(0, 0, c, 1, 0, 0, 0, 0, -1, 0, 1, 0));
				case XZ:
					return new ValuedInstance<CoordSystemImm>(new CoordSystemImm(0, c, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1));
				case YZ:
					return new ValuedInstance<CoordSystemImm>(new CoordSystemImm(c, 0, 0, 0, 1, 0, -1, 0, 0, 0, 0, 1));
				default:
					return null;
				}
			}
		};
	}

	@Override
	protected RectangularArea getUserFrame() {
		try {
			UserFrame3D space = internalGetCurrentViewContext().getSourceNode().getInstance().getUserBounds();
			switch (getTypeView().getPlanProj()) {
			case XY:
				return space.getProjectionXY(COORD_SYSTEM_IMM);
			case XZ:
				return space.getProjectionXZ(COORD_SYSTEM_IMM);
			case YZ:
				return space.getProjectionYZ(COORD_SYSTEM_IMM);
			default:
				throw new UnsupportedOperationException();
			}
		} catch (UnavailableInstanceException | InterruptedException e) {
			LOGGER.log(Level.SEVERE, ERRORS.getString("errDataAccess"), e);
		}
		return null;
	}

	@Override
	protected IValueNode<DataAccessorBuilder.ITERATE_POLICY> getIterateDataNode() {
		return iterateDataNode;
	}

	@Override
	protected IDoubleNode getSeuilNode() {
		return seuilNode;
	}
}

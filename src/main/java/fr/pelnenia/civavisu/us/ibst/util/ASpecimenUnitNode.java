/*
 * Provides unit nodes that show specimen coordinates shifted by the control offsets of the current
 * IModelUS, each node bound to an IIBSTSrc instance node. The static build methods create one node
 * per axis, all sharing a base that listens to the source node, cancels its value when the model
 * changes and rebuilds its unit when postProcessTransaction runs. Each unit subtracts the offset
 * for display and adds it back for raw values. When the source has no model, the node falls back
 * to the library's default unit. Callers cannot set the unit.
 */
package fr.pelnenia.civavisu.us.ibst.util;

import fr.pelnenia.ceaaccess.model.us.IModelUS;
import fr.pelnenia.civavisu.src.ibst.IIBSTSrc;
import fr.pelnenia.common.util.units.AUnitNode;
import fr.pelnenia.common.util.units.IUnit;
import fr.pelnenia.common.util.units.IUnitNode;
import fr.pelnenia.xtools.dn.IInstanceNode;
import fr.pelnenia.xtools.dn.UnavailableValueException;

import java.beans.PropertyChangeEvent;

public abstract class ASpecimenUnitNode extends AUnitNode {
	private static final String MM_UNIT_NAME = "mm";
	private static String[] MM_UNIT_NAMES = {MM_UNIT_NAME};
	public static final String DEGREE_UNIT_NAME = "\u00b0";
	private static String[] DEGREE_UNIT_NAMES = {DEGREE_UNIT_NAME};
	
	public static IUnitNode buildCartesianXUnitNode(final IInstanceNode<IIBSTSrc> pObjSrcNode) {
		return new CartesianXUnitNode(pObjSrcNode);
	}

	public static IUnitNode buildCartesianYUnitNode(final IInstanceNode<IIBSTSrc> pObjSrcNode) {
		return new CartesianYUnitNode(pObjSrcNode);
	}

	public static IUnitNode buildCartesianZUnitNode(final IInstanceNode<IIBSTSrc> pObjSrcNode) {
		return new CartesianZUnitNode(pObjSrcNode);
	}

	public static IUnitNode buildCylindricalRUnitNode(final IInstanceNode<IIBSTSrc> pObjSrcNode) {
		return new CylindricalRUnitNode(pObjSrcNode);
	}

	public static IUnitNode buildCylindricalThetaUnitNode(final IInstanceNode<IIBSTSrc> pObjSrcNode) {
		return new CylindricalThetaUnitNode(pObjSrcNode);
	}

	private static class CartesianXUnitNode extends ACartesianUnitNode {

		public CartesianXUnitNode(IInstanceNode<IIBSTSrc> pObjSrcNode) {
			super(pObjSrcNode);
		}

		@Override
		protected double internalGetOffset(IIBSTSrc pObjIIBSTSrc, IModelUS pObjUS) {
			return pObjUS.getCartesianControlOffsets()[0];
		}
	}

	private static class CartesianYUnitNode extends ACartesianUnitNode {

		public CartesianYUnitNode(IInstanceNode<IIBSTSrc> pObjSrcNode) {
			super(pObjSrcNode);
		}

		@Override
		protected double internalGetOffset(IIBSTSrc pObjIIBSTSrc, IModelUS pObjUS) {
			return pObjUS.getCartesianControlOffsets()[1];
		}
	}

	private static class CartesianZUnitNode extends ACartesianUnitNode {

		public CartesianZUnitNode(IInstanceNode<IIBSTSrc> pObjSrcNode) {
			super(pObjSrcNode);
		}

		@Override
		protected double internalGetOffset(IIBSTSrc pObjIIBSTSrc, IModelUS pObjUS) {
			return pObjUS.getCartesianControlOffsets()[2];
		}
	}

	private static class CylindricalRUnitNode extends ACartesianUnitNode {

		public CylindricalRUnitNode(IInstanceNode<IIBSTSrc> pObjSrcNode) {
			super(pObjSrcNode);
		}

		@Override
		protected double internalGetOffset(IIBSTSrc pObjIIBSTSrc, IModelUS pObjUS) {
			// The R axis keeps the base's mm behaviour and takes its offset from index 0 of the
			// cylindrical offsets.
			return pObjUS.getCylindricalControlOffsets()[0];
		}
	}

	private static class CylindricalThetaUnitNode extends ACartesianUnitNode {

		public CylindricalThetaUnitNode(IInstanceNode<IIBSTSrc> pObjSrcNode) {
			super(pObjSrcNode);
		}

		@Override
		public String[] getAllowedUnitNames() {
			return DEGREE_UNIT_NAMES;
		}

		@Override
		protected void updateUnit() throws InterruptedException {
			IIBSTSrc lObjIbstSrc = srcNode.getInstance();
			IModelUS lObjIbstUS = lObjIbstSrc.getModel();
			if (lObjIbstUS != null) {
				this.changeCurrentValue(new DegreFromRadUnit(Math.toRadians(lObjIbstUS.getCylindricalControlOffsets()[2])));
			} else {
				changeCurrentValue(fr.pelnenia.common.util.units.DegreFromRadUnit.DEFAULT);
			}
		}

		@Override
		protected double internalGetOffset(IIBSTSrc pObjIIBSTSrc, IModelUS pObjUS) {
			throw new UnsupportedOperationException();
		}

	}

	private abstract static class ACartesianUnitNode extends ASpecimenUnitNode {
		
		protected final IInstanceNode<IIBSTSrc> srcNode; 

		public ACartesianUnitNode(IInstanceNode<IIBSTSrc> pObjSrcNode) {
			super();
			this.srcNode = pObjSrcNode;
			listenTo(srcNode);
			// Starts with the value cancelled, as after a model change; updateUnit supplies it
			// later from the model.
			cancelInstance();
		}

		public String[] getAllowedUnitNames() {
			return MM_UNIT_NAMES;
		}

		/**
		 * The unit comes only from the model offsets, so isSettable is false and setUnit throws.
		 */
		public boolean isSettable() {
			return false;
		}

		public void setUnit(String pStrUnitName) throws IllegalArgumentException {
			throw new UnsupportedOperationException();
		}

		@Override
		protected void handlePropertyChangeEvent(PropertyChangeEvent pObjEvent) {
			Object lObjEventSrc = pObjEvent.getSource();
			String lStrPropName = pObjEvent.getPropertyName();

			// Only a modelUsChange event from the bound source node cancels the value. Every
			// event, that one included, is still passed on to the superclass.
			if (lObjEventSrc == srcNode && lStrPropName == "modelUsChange") {
				// model changed => cancel data
				cancelInstance();
			}

			super.handlePropertyChangeEvent(pObjEvent);
		}
		
		protected void postProcessTransaction() throws UnavailableValueException, InterruptedException {
			updateUnit();
		}
		
		protected void updateUnit() throws InterruptedException {
			IIBSTSrc lObjIbstSrc = srcNode.getInstance();
			IModelUS lObjIbstUS = lObjIbstSrc.getModel();
			if (lObjIbstUS != null) {
				this.changeCurrentValue(new MmUnit(internalGetOffset(lObjIbstSrc, lObjIbstUS)));
			} else {
				// With no model, the node uses the library's shared MmUnit instance, which is a
				// different class from the inner MmUnit below.
				changeCurrentValue(fr.pelnenia.common.util.units.MmUnit.getInstance());
			}
		}
		
		protected abstract double internalGetOffset(IIBSTSrc pObjIIBSTSrc, IModelUS pObjUS);

	}

	private final class MmUnit implements IUnit {
		private final double offset;

		public MmUnit(double pDblOffset) {
			offset = pDblOffset;
		}

		@Override
		public String getName() {
			return MM_UNIT_NAME;
		}

		public double getDisplayed(double pDblIn) {
			// With offset 5, raw 12 is displayed as 7, and getRaw(7) returns 12.
			return pDblIn - offset;
		}

		public double getRaw(double pDblIn) {
			return pDblIn + offset;
		}
	}

	private final class DegreFromRadUnit implements IUnit {
		private final double offset_radian;

		private DegreFromRadUnit(double pDblOffset_radian) {
			super();
			offset_radian = pDblOffset_radian;
		}

		@Override
		public String getName() {
			return DEGREE_UNIT_NAME;
		}

		public double getDisplayed(double pDblIn) {
			// An offset of 30° is stored as about 0.5236 rad, so a raw 1.5708 rad is displayed as
			// 60°. getRaw(60) gives back 1.5708.
			return Math.toDegrees(pDblIn - offset_radian);
		}

		public double getRaw(double pDblIn) {
			return Math.toRadians(pDblIn) + offset_radian;
		}
	}
	

}

/*
 * Wraps an offset source node so that its getAmpReference answers with the reference amplitude of
 * the calibration in use. Two calibrations are built: the default one tracks the wrapped source's
 * own reference amplitude, the local one a free double node seeded once from it. A derived,
 * read-only node picks the local calibration when the use flag is true and the default one
 * otherwise, and this node listens to it so that a switch refreshes the filtered source.
 */
package fr.pelnenia.civavisu.src.ibst.calib;

import fr.pelnenia.civavisu.src.ibst.IIBSTSrc;
import fr.pelnenia.civavisu.src.ibst.IIBSTSrcNode;
import fr.pelnenia.civavisu.src.ibst.offset.IbstOffsetScrNode;
import fr.pelnenia.civavisu.src.ibst.util.AIbstSrcFilterNode;
import fr.pelnenia.xtools.dn.IValueNode;
import fr.pelnenia.xtools.dn.UnavailableValueException;
import fr.pelnenia.xtools.dn.ValueNode;
import fr.pelnenia.xtools.dn.dbl.DoubleNode;

/**
 * The source of a node measured against a calibration: the default one, the source's own
 * reference amplitude, or the local one the user sets, when the use-calibration node is true.
 */
public class IbstCalibratedScrNode extends AIbstSrcFilterNode {

	private final IIbstCalibrationNode defaultCalibrationNode;

	private final IIbstCalibrationNode localCalibrationNode;

	private final IValueNode<Boolean> useCalibrationNode = new ValueNode<Boolean>(false);

	private final IValueNode<IbstSrcCalibration> calibrationNode;

	private IbstCalibratedScrNode(IbstOffsetScrNode srcNode) {
		super(srcNode);
		defaultCalibrationNode = new IbstCalibrationNode(new SrcAmpRefNode(srcNode));
		DoubleNode localAmpRef = new DoubleNode();
		// The seed is copied at construction only; later changes of the source's reference
		// amplitude don't reach the local value.
		localAmpRef.setValue(defaultCalibrationNode.getAmpRefNode().getValue());
		localCalibrationNode = new IbstCalibrationNode(localAmpRef);
		calibrationNode = new ValueNode<IbstSrcCalibration>() {
			{
				listenTo(useCalibrationNode);
				listenTo(defaultCalibrationNode);
				listenTo(localCalibrationNode);
				cancelInstance();
			}

			@Override
			public boolean isSettable() {
				return false;
			}

			@Override
			protected void postProcessTransaction() {
				// The flag chooses which calibration's value is taken, and that value is null
				// while the chosen amplitude is unknown.
				changeCurrentValue((useCalibrationNode.getValue() ? localCalibrationNode : defaultCalibrationNode).getValue());
			}
		};
		listenTo(calibrationNode);
	}

	public static IbstCalibratedScrNode build(IbstOffsetScrNode srcNode) {
		return new IbstCalibratedScrNode(srcNode);
	}

	public IValueNode<Boolean> getUseCalibrationNode() {
		return useCalibrationNode;
	}

	/**
	 * @return the calibration in use
	 */
	public IValueNode<IbstSrcCalibration> getCalibrationNode() {
		return calibrationNode;
	}

	public IIbstCalibrationNode getLocalCalibrationNode() {
		return localCalibrationNode;
	}

	public IIbstCalibrationNode getDefaultCalibrationNode() {
		return defaultCalibrationNode;
	}

	@Override
	protected Object filter(String method, Object res) {
		IbstSrcCalibration calibration = calibrationNode.getValue();
		// Only getAmpReference is replaced, and only while a calibration exists; with a null
		// calibration the wrapped source's answer passes through.
		return method.equals("getAmpReference") && calibration != null ? calibration.getAmpRef() : res;
	}

	/**
	 * The reference amplitude of a source, null without one.
	 */
	private static class SrcAmpRefNode extends DoubleNode {

		private final IIBSTSrcNode srcNode;

		SrcAmpRefNode(IIBSTSrcNode srcNode) {
			this.srcNode = srcNode;
			listenTo(srcNode);
			cancelInstance();
		}

		@Override
		public boolean isSettable() {
			return false;
		}

		@Override
		protected void postProcessTransaction() throws UnavailableValueException, InterruptedException {
			IIBSTSrc src = srcNode.getInstance();
			// With no source the amplitude becomes null, which makes the default calibration null
			// too.
			changeCurrentValue(src == null ? null : src.getAmpReference());
		}
	}
}

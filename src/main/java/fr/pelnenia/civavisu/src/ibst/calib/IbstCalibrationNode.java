/*
 * Derives a calibration from an amplitude node on each read: a new IbstSrcCalibration is built
 * from the current value, or null when that value is null; listening to the amplitude node passes
 * its changes on.
 */
package fr.pelnenia.civavisu.src.ibst.calib;

import fr.pelnenia.xtools.dn.ADataNode;
import fr.pelnenia.xtools.dn.dbl.IDoubleNode;

/**
 * The calibration of a reference amplitude node.
 */
class IbstCalibrationNode extends ADataNode implements IIbstCalibrationNode {

	private final IDoubleNode ampRefNode;

	IbstCalibrationNode(IDoubleNode ampRefNode) {
		this.ampRefNode = ampRefNode;
		listenTo(ampRefNode);
	}

	@Override
	public IDoubleNode getAmpRefNode() {
		return ampRefNode;
	}

	@Override
	public IbstSrcCalibration getValue() {
		Double ampRef = ampRefNode.getValue();
		return ampRef == null ? null : new IbstSrcCalibration(ampRef);
	}
}

package fr.pelnenia.civavisu.src.ibst.calib;

import fr.pelnenia.xtools.dn.IROValueNode;
import fr.pelnenia.xtools.dn.dbl.IDoubleNode;

/**
 * A calibration, null while its reference amplitude is unknown.
 */
public interface IIbstCalibrationNode extends IROValueNode<IbstSrcCalibration> {

	IDoubleNode getAmpRefNode();
}

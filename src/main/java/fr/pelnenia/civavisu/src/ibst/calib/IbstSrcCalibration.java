package fr.pelnenia.civavisu.src.ibst.calib;

/**
 * The calibration of a source: the reference amplitude its amplitudes are measured against.
 */
public class IbstSrcCalibration {

	private final double ampRef;

	public IbstSrcCalibration(double ampRef) {
		this.ampRef = ampRef;
	}

	public double getAmpRef() {
		return ampRef;
	}
}

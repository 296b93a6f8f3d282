package fr.pelnenia.civa.util.data;

/**
 * An absolute amplitude maximum and its time of flight, filled by the computing methods.
 */
public class MutableAmpMaxTofData {

	private double amplitudeMax;

	private double tof;

	public double getAmplitudeMax() {
		return amplitudeMax;
	}

	public void setAmplitudeMax(double amplitudeMax) {
		this.amplitudeMax = amplitudeMax;
	}

	public double getTof() {
		return tof;
	}

	public void setTof(double tof) {
		this.tof = tof;
	}
}

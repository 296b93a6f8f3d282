/*
 * Converts between IBST axes and the integer quantity codes they carry.
 */
package fr.pelnenia.civavisu.us.ibst.data.axis;

public final class IbstAxisHelper {

	private IbstAxisHelper() {
	}

	public static int convertToInt(EIbstAxis axis) {
		return axis.qte;
	}

	/**
	 * @throws IllegalArgumentException for a quantity that is no axis
	 */
	public static EIbstAxis[] convertToAxis(int[] qtes) {
		EIbstAxis[] axes = new EIbstAxis[qtes.length];
		for (int i = 0; i < qtes.length; i++) {
			for (EIbstAxis axis : EIbstAxis.values()) {
				// Every axis is checked for each code; the codes in the enum are distinct, so at
				// most one matches.
				if (axis.qte == qtes[i]) {
					axes[i] = axis;
				}
			}
			// A code with no axis, such as 12, throws with the text "12".
			if (axes[i] == null) {
				throw new IllegalArgumentException(String.valueOf(qtes[i]));
			}
		}
		return axes;
	}
}

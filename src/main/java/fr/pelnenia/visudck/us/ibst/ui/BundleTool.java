package fr.pelnenia.visudck.us.ibst.ui;

import fr.pelnenia.xtools.util.Messages;

public final class BundleTool {

	private static final Messages AXIS_NAMES = new Messages(BundleTool.class, "AxisNames");

	private BundleTool() {
	}

	/**
	 * @return the name of an axis quantity, that of a concatenation of acquisitions for its
	 *         increment and balayage axes; null for a quantity without a name
	 */
	public static String getAxisName(int axisQte, boolean isConcatenation) {
		String key = (isConcatenation && (axisQte == 6 || axisQte == 7) ? "concat.axis." : "axis.") + axisQte;
		String name = AXIS_NAMES.getString(key);
		return name.equals(key) ? null : name;
	}
}

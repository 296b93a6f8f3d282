package fr.pelnenia.visudck.us.ibst.ui;

/**
 * The keys of the colour preferences of the scales, by axis quantity and true view or not.
 */
public final class ColorNodeHelper {

	private ColorNodeHelper() {
	}

	public static String getBackgroundColorNodeKey(int axisQte, boolean isTrue) {
		return "background." + axisQte + (isTrue ? ".true" : "");
	}

	public static String getTextColorNodeKey(int axisQte, boolean isTrue) {
		return "text." + axisQte + (isTrue ? ".true" : "");
	}
}

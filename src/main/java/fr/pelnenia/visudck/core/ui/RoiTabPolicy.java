package fr.pelnenia.visudck.core.ui;

/**
 * When selecting a ROI may bring its measure board to the front.
 */
public final class RoiTabPolicy {

	private RoiTabPolicy() {
	}

	/**
	 * The two-cursor measure board ("Group_Mesure") the user is reading is never replaced.
	 */
	public static boolean canSelectRoiTabOnRoiSelection(String currentTabKey) {
		return !"Group_Mesure".equals(currentTabKey);
	}
}

package fr.pelnenia.civavisu.core.ui;

/**
 * The groups of objects a view can restrict its events to.
 */
public enum CvViewGroup {

	CURSOR_GROUP, ROI_GROUP;

	/**
	 * @return true when the objects registered under flag belong to this group
	 */
	public boolean isSet(CvViewGroup flag) {
		return this == flag;
	}
}

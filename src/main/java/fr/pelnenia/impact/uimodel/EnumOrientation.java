package fr.pelnenia.impact.uimodel;

/**
 * Direction of the motion of the acquisition: ACROSS moves along x, ALONG along y.
 */
public enum EnumOrientation {
	ACROSS, ALONG
}

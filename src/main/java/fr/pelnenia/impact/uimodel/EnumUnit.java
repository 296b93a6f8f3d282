package fr.pelnenia.impact.uimodel;

/**
 * The units distances are shown in.
 */
public enum EnumUnit {
	MM, INCH
}

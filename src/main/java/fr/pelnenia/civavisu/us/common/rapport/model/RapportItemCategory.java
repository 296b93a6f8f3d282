package fr.pelnenia.civavisu.us.common.rapport.model;

/**
 * The kinds of report items.
 */
public enum RapportItemCategory {
	INSPECTION_CONTEXT, REMARKS, INDICATION_TABLE, IMAGE
}

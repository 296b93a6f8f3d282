package fr.pelnenia.civavisu.us.ibst.data.domains;

/**
 * What a level of the acquisition grid keeps in the domain a view projects: every number
 * (NONE fixed), or only the number under the cursor.
 */
public enum EFixedCursorID {
	NONE, CURSOR
}

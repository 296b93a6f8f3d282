package fr.pelnenia.v3d.view;

/**
 * A view shows the cursor of highest priority among those its objects ask for.
 */
public enum CursorPriority {
	LOW,
	MEDIUM,
	HIGH
}

package fr.pelnenia.visudck.core.ui.serv.parameteredservices.parameters;

/**
 * How many cursors a view shows.
 */
public enum CursorState {
	NONE, ONE, TWO
}

package fr.pelnenia.visudck.core.ui.serv.parameteredservices.parameters;

/**
 * Whether a view shows its colour bar.
 */
public enum RampColorState {
	VISIBLE, NOT_VISIBLE
}

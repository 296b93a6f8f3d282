package fr.pelnenia.visudck.core.ui.serv.parameteredservices.parameters;

/**
 * The form of the signals a view shows: HF, the radio-frequency signal as acquired.
 */
public enum SignalForm {
	HF
}

package fr.pelnenia.civa.util;

/**
 * Told when something becomes active or inactive.
 */
public interface IActivableListener {

	void activeChanged(ActiveEvt evt);
}

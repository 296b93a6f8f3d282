package fr.pelnenia.ceaaccess.model;

/**
 * Unit of an acquisition axis (increment or scan).
 */
public enum EUnit {
	Unite_millimetre, Unite_degre, Unite_microseconde, Unite_seconde
}

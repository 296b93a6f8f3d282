package fr.pelnenia.civa.util.data.signals;

/**
 * Java type in which the samples of a signal are stored.
 */
public enum EnumNativeType {
	SHORT, DOUBLE
}

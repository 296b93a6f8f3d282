package fr.pelnenia.civavisu.src.ibst;

/**
 * The coordinate system a dimension of the acquisition is given in: the specimen's, or the
 * probe's.
 */
public enum EIbstCoordinateSystem {
	GLOBAL, PROBE
}

package fr.pelnenia.civavisu.src.ibst;

/**
 * A plane of a coordinate system, named by the two axes it holds.
 */
public enum EPlan {
	XY, XZ, YZ
}

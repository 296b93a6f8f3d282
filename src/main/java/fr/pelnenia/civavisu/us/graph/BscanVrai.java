package fr.pelnenia.civavisu.us.graph;

import fr.pelnenia.civavisu.core.graph.GrObj;

/**
 * The image of a true B-scan, shown behind a view as its auxiliary image.
 */
public abstract class BscanVrai extends GrObj {
}

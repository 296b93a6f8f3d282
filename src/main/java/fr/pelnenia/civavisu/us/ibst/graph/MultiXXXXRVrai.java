package fr.pelnenia.civavisu.us.ibst.graph;

import fr.pelnenia.civavisu.core.graph.GrObj;

/**
 * The cumulated image of true scans, shown behind a view as its auxiliary image.
 */
public abstract class MultiXXXXRVrai extends GrObj {
}

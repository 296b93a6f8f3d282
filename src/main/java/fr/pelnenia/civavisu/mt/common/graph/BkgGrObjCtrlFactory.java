package fr.pelnenia.civavisu.mt.common.graph;

import fr.pelnenia.civavisu.core.graph.GrObj;

/**
 * Makes graphic objects backgrounds of the views they are laid over: half transparent, and deaf
 * to the events.
 */
public class BkgGrObjCtrlFactory {

	public GrObj build(GrObj grObj) {
		grObj.setAlpha(0.5);
		grObj.setActive(false);
		return grObj;
	}
}

package fr.pelnenia.civavisu.core.graph;

/**
 * What is known of a graphic object laid over a 2D view, such as a scan dropped on it.
 */
public interface IGr2dObjInfo {

	/**
	 * @return the object drawn over the view
	 */
	GrObj getGrObj();
}

/*
 * Gives access to the owner that receives an object's repaint and grab requests.
 */
package fr.pelnenia.civavisu.core.graph;

public interface IGrObj {

	GrObj.Owner getOwner();
}

package fr.pelnenia.civavisu.core.graph.curseur.serv;

import fr.pelnenia.civavisu.core.graph.GrObjContainer;
import fr.pelnenia.civavisu.core.graph.curseur.HGraphCursor;
import fr.pelnenia.civavisu.core.graph.curseur.VGraphCursor;
import fr.pelnenia.xtools.dn.IValueNode;

/**
 * A cross of two standard cursors: a vertical line on the x value and a horizontal one on the y
 * value of a view, each dragged on its own.
 */
public abstract class ABiStandardCursor extends GrObjContainer {

	protected ABiStandardCursor(IValueNode<Double> xNode, IValueNode<Double> yNode) {
		addGraphic(new VGraphCursor(xNode));
		addGraphic(new HGraphCursor(yNode));
	}
}

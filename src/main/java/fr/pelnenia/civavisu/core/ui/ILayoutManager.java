package fr.pelnenia.civavisu.core.ui;

import fr.pelnenia.civavisu.core.graph.CoordContext;
import fr.pelnenia.xtools.math.IntDimension;

import java.awt.geom.AffineTransform;

/**
 * Lays the user coordinates out on a view.
 */
public interface ILayoutManager {

	/**
	 * @return the context of a view of the given size, or null when it is empty
	 */
	CoordContext computeCoordContext(IntDimension pixsize, CoordContext.MarginDimension margins, AffineTransform normTr,
			CoordContext old);
}

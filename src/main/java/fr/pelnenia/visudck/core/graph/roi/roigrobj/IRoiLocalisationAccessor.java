package fr.pelnenia.visudck.core.graph.roi.roigrobj;

import fr.pelnenia.visudck.core.graph.roi.IRoi;

public interface IRoiLocalisationAccessor {

	/**
	 * @return the top region at a pixel of the view, or null
	 */
	IRoi getRoiAt(int x, int y);
}

package fr.pelnenia.visudck.core.graph.measure;

import fr.pelnenia.xtools.geom.g2d.RectangularArea;

public interface IMeasureContextFactory {

	/**
	 * @return the ends of a new measure inside the bounds
	 */
	MeasureGrObjUtil.MeasureContext build(RectangularArea bounds);
}

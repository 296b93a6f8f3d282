package fr.pelnenia.visudck.core.graph.measure;

import fr.pelnenia.civavisu.core.graph.GrObj;
import fr.pelnenia.common.util.units.IUnitNode;

public interface IMeasureGrObjFactory {

	/**
	 * @return the graphic of the measure, its distance written in the unit
	 */
	GrObj build(MeasureGrObjUtil.MeasureContext context, IUnitNode unitNode);
}

package fr.pelnenia.visudck.core.graph.measure;

import fr.pelnenia.xtools.geom.g2d.Point2d;
import fr.pelnenia.xtools.geom.g2d.RectangularArea;

/**
 * A measure across the middle half of the bounds, at mid height.
 */
public class DefaultMeasureContextFactory implements IMeasureContextFactory {

	@Override
	public MeasureGrObjUtil.MeasureContext build(RectangularArea bounds) {
		double w = bounds.getXmax() - bounds.getXmin();
		double y = (bounds.getYmin() + bounds.getYmax()) / 2.;
		return new MeasureGrObjUtil.MeasureContext(new Point2d(bounds.getXmin() + w / 4., y),
				new Point2d(bounds.getXmax() - w / 4., y));
	}
}

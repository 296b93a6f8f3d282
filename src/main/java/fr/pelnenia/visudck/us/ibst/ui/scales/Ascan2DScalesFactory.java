package fr.pelnenia.visudck.us.ibst.ui.scales;

import fr.pelnenia.visudck.core.graph.scale.ABasicScaleGrObj;
import fr.pelnenia.visudck.core.graph.scale.BottomLinearScaleGrObj;
import fr.pelnenia.visudck.core.graph.scale.DynLeftScaleGrObj;
import fr.pelnenia.visudck.core.graph.scale.LeftLinearScaleGrObj;
import fr.pelnenia.visudck.us.ibst.ui.BundleTool;
import fr.pelnenia.visudck.us.ibst.ui.factories.IScalesFactory;
import fr.pelnenia.visudck.us.ibst.ui.support.NodesSupport;
import fr.pelnenia.visudck.us.ibst.ui.support.UnitNodeAccessor;

/**
 * Linear scales in the unit of each axis quantity, but for the amplitudes (12, 13), whose
 * vertical scale is a dynamic one. The increment and balayage axes of a concatenation of
 * acquisitions have names of their own.
 */
public class Ascan2DScalesFactory implements IScalesFactory {

	private final NodesSupport nodes;

	private final boolean isConcatenation;

	public Ascan2DScalesFactory(NodesSupport nodes, boolean isConcatenation) {
		this.nodes = nodes;
		this.isConcatenation = isConcatenation;
	}

	protected String getAxisName(int axisQte) {
		return BundleTool.getAxisName(axisQte, isConcatenation);
	}

	@Override
	public ABasicScaleGrObj buildScaleAxisH(int axisQte) {
		return BottomLinearScaleGrObj.build(getAxisName(axisQte), UnitNodeAccessor.getUnitNode(nodes, axisQte), null);
	}

	@Override
	public ABasicScaleGrObj buildScaleAxisV(int axisQte) {
		return axisQte == 12 || axisQte == 13 ? new DynLeftScaleGrObj(getAxisName(axisQte), UnitNodeAccessor.getUnitNode(nodes,
				axisQte), null) : LeftLinearScaleGrObj.build(getAxisName(axisQte), UnitNodeAccessor.getUnitNode(nodes, axisQte), null);
	}
}

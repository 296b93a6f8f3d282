/*
 * Builds the scale axes of a source view: axis codes 10 and 21 get a linear scale graduated by the
 * given unit node, and every other code goes to the parent factory. The horizontal and vertical
 * builders test the same two codes. The axis name is read from the model node once, when the scale
 * is built.
 */
package fr.pelnenia.visudck.us.tofd.ui.scales;

import fr.pelnenia.civavisu.src.ibst.IIBSTSrcNode;
import fr.pelnenia.common.util.units.IUnitNode;
import fr.pelnenia.visudck.core.graph.scale.ABasicScaleGrObj;
import fr.pelnenia.visudck.core.graph.scale.BottomLinearScaleGrObj;
import fr.pelnenia.visudck.core.graph.scale.LeftLinearScaleGrObj;
import fr.pelnenia.visudck.us.ibst.ui.scales.Ascan2DScalesFactory;
import fr.pelnenia.visudck.us.ibst.ui.support.NodesSupport;
import fr.pelnenia.visudck.us.tofd.data.ITofdModelNode;
import fr.pelnenia.xtools.util.Messages;

/**
 * The scales of a TOFD source: its time axes (10, 21) are graduated in the TOFD unit, the depth
 * of the diffraction once the TOFD geometry is known.
 */
public class TofdAscan2DScalesFactory extends Ascan2DScalesFactory {

	private static final Messages UI_LABELS = new Messages(TofdAscan2DScalesFactory.class, "UiLabels");

	private final ITofdModelNode tofdModelNode;

	private final IUnitNode tempsUnitNode;

	public TofdAscan2DScalesFactory(NodesSupport nodes, IIBSTSrcNode srcNode, ITofdModelNode tofdModelNode,
			IUnitNode tempsUnitNode, boolean isConcatenation) {
		super(nodes, isConcatenation);
		this.tofdModelNode = tofdModelNode;
		this.tempsUnitNode = tempsUnitNode;
	}

	private String getTimeAxisName() {
		// With a model the label key is "depth", otherwise "time"; a key missing from the bundle
		// is shown as the key itself, since Messages returns it unchanged.
		return UI_LABELS.getString(tofdModelNode.getValue() != null ? "depth" : "time");
	}

	@Override
	public ABasicScaleGrObj buildScaleAxisH(int axisQte) {
		return axisQte == 10 || axisQte == 21 ? BottomLinearScaleGrObj.build(getTimeAxisName(), tempsUnitNode, null) : super
				.buildScaleAxisH(axisQte);
	}

	@Override
	public ABasicScaleGrObj buildScaleAxisV(int axisQte) {
		return axisQte == 10 || axisQte == 21 ? LeftLinearScaleGrObj.build(getTimeAxisName(), tempsUnitNode, null) : super
				.buildScaleAxisV(axisQte);
	}
}

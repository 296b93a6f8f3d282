package fr.pelnenia.visudck.us.tofd.data;

import fr.pelnenia.civavisu.src.ibst.IIBSTSrcNode;
import fr.pelnenia.common.util.units.IUnit;
import fr.pelnenia.common.util.units.StaticUnitNode;
import fr.pelnenia.common.util.units.TempsMicrosecUnit;

/**
 * The unit of TOFD times of flight: the depth of their diffraction (mm) for the TOFD geometry,
 * microseconds while it is unknown.
 */
public class TofdUnitNode extends StaticUnitNode {

	private final ITofdModelNode modelNode;

	public TofdUnitNode(IIBSTSrcNode srcNode, ITofdModelNode modelNode) {
		super(TempsMicrosecUnit.DEFAULT_NODE.getValue());
		this.modelNode = modelNode;
		listenTo(srcNode);
		listenTo(modelNode);
		cancelInstance();
	}

	@Override
	protected void postProcessTransaction() {
		final TofdModel model = modelNode.getValue();
		changeCurrentValue(model == null ? TempsMicrosecUnit.DEFAULT_NODE.getValue() : new IUnit() {

			@Override
			public String getName() {
				return "mm";
			}

			@Override
			public double getDisplayed(double raw) {
				return model.getDepth(raw);
			}

			@Override
			public double getRaw(double displayed) {
				return model.getTime(displayed);
			}
		});
	}
}

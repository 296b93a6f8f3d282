package fr.pelnenia.visudck.core.graph.scale;

import fr.pelnenia.common.util.units.IUnit;
import fr.pelnenia.common.util.units.IUnitNode;
import fr.pelnenia.xtools.dn.IROValueNode;

/**
 * The scale of a signed amplitude y axis, left of the drawing area until the view is turned: the
 * ticks are evenly spaced in amplitude and each is labelled with the magnitude in the unit (dB for
 * instance); 0 has no label.
 */
public class DynLeftScaleGrObj extends ABasicScaleGrObj {

	public DynLeftScaleGrObj(String name, IUnitNode unitNode, IROValueNode<Boolean> multiViewEnableNode) {
		super(name, unitNode, multiViewEnableNode, false);
	}

	@Override
	protected double toTick(IUnit unit, double raw) {
		return raw;
	}

	@Override
	protected double fromTick(IUnit unit, double tick) {
		return tick;
	}

	@Override
	protected String getTickLabel(IUnit unit, double raw) {
		return Math.abs(raw) < 1e-12 ? "" : super.getTickLabel(unit, Math.abs(raw));
	}
}

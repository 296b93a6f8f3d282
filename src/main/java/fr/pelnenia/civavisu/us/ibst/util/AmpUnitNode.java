/*
 * Holds the amplitude unit of a source as a node. The chosen name, percent by default, becomes a
 * unit object over the source's reference amplitude whenever a transaction is post-processed. The
 * node listens to the source node, and both the constructor and setUnit call cancelInstance after
 * changing state.
 */
package fr.pelnenia.civavisu.us.ibst.util;

import fr.pelnenia.civavisu.src.ibst.IIBSTSrc;
import fr.pelnenia.common.util.units.AUnitNode;
import fr.pelnenia.common.util.units.AmplitudeDbUnit;
import fr.pelnenia.common.util.units.IUnit;
import fr.pelnenia.xtools.dn.IInstanceNode;
import fr.pelnenia.xtools.dn.UnavailableValueException;

import java.util.Arrays;

/**
 * The unit of amplitudes: percent of the reference amplitude of the source ("%", the first), or
 * decibels of it ("dB"). It follows the reference.
 */
public class AmpUnitNode extends AUnitNode {

	private static final String[] NAMES = { "%", "dB" };

	private final IInstanceNode<IIBSTSrc> srcNode;

	private String name = NAMES[0];

	public AmpUnitNode(IInstanceNode<IIBSTSrc> srcNode) {
		this.srcNode = srcNode;
		listenTo(srcNode);
		cancelInstance();
	}

	@Override
	public String[] getAllowedUnitNames() {
		// Returns a copy, so callers cannot alter the shared names.
		return NAMES.clone();
	}

	@Override
	public boolean isSettable() {
		return false;
	}

	@Override
	public void setUnit(String unitName) throws IllegalArgumentException {
		// Rejects any name other than "%" and "dB", null included.
		if (!Arrays.asList(NAMES).contains(unitName)) {
			throw new IllegalArgumentException(unitName);
		}
		name = unitName;
		cancelInstance();
	}

	@Override
	protected void postProcessTransaction() throws UnavailableValueException, InterruptedException {
		IIBSTSrc src = srcNode.getInstance();
		if (src == null) {
			// With no source, the node holds no unit.
			changeCurrentValue(null);
			return;
		}
		final double ampRef = src.getAmpReference();
		changeCurrentValue(NAMES[1].equals(name) ? new AmplitudeDbUnit(ampRef) : new IUnit() {

			@Override
			public String getName() {
				return NAMES[0];
			}

			@Override
			public double getDisplayed(double raw) {
				// For example, with a reference of 80, a raw 40 shows as 50 percent, and
				// getRaw(50) gives 40 back.
				return 100 * raw / ampRef;
			}

			@Override
			public double getRaw(double displayed) {
				return displayed * ampRef / 100;
			}
		});
	}
}

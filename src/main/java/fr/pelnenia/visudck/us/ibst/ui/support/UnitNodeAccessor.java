/*
 * Maps an IBST axis quantity code to its unit node, either by asking a nodes library or by
 * choosing the matching getter of a view context; the class holds only static methods.
 */
package fr.pelnenia.visudck.us.ibst.ui.support;

import fr.pelnenia.civavisu.us.ibst.session.IIbstViewContext;
import fr.pelnenia.common.util.units.IUnitNode;

public final class UnitNodeAccessor {

	private UnitNodeAccessor() {
	}

	public static IUnitNode getUnitNode(INodesSupport nodesLibrary, int axisQte) {
		return nodesLibrary.getUnitNode(axisQte);
	}

	/**
	 * @return the unit of an axis quantity in a context, null for the frequency (11), the
	 *         normalised axis (16) and any unknown quantity
	 */
	public static IUnitNode getUnitNode(IIbstViewContext ctx, int axisQte) {
		// Codes in one case share a unit: 2 and 3 both use the tir-number unit, 10 and 21 the time
		// unit, 12 and 13 the amplitude unit; any other code gives null.
		switch (axisQte) {
		case 2:
		case 3:
			return ctx.getNumTirUnitNode();
		case 4:
			return ctx.getNumVoieUnitNode();
		case 6:
			return ctx.getIncrementUnitNode();
		case 7:
			return ctx.getBalayageUnitNode();
		case 10:
		case 21:
			return ctx.getTempsUnitNode();
		case 12:
		case 13:
			return ctx.getAmpUnitNode();
		case 17:
			return ctx.getXUnitNode();
		case 18:
			return ctx.getYUnitNode();
		case 19:
			return ctx.getZUnitNode();
		case 20:
			return ctx.getRUnitNode();
		case 22:
			return ctx.getThetaUnitNode();
		case 23:
			return ctx.getDepthUnitNode();
		default:
			return null;
		}
	}
}

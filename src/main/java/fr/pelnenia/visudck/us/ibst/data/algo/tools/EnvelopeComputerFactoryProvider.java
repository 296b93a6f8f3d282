package fr.pelnenia.visudck.us.ibst.data.algo.tools;

import fr.pelnenia.civavisu.us.ibst.session.IIbstViewContext;
import fr.pelnenia.visudck.us.ibst.ui.EIbstTypeView;

public final class EnvelopeComputerFactoryProvider {

	private EnvelopeComputerFactoryProvider() {
	}

	/**
	 * @return null: no source gives envelope computers, the kernel filling lays the samples of the
	 *         sum signals as they are, whatever the view
	 */
	public static IEnvelopeComputerFactory buildEnvelopeComputerFactory(IIbstViewContext ctx, EIbstTypeView typeView) {
		return null;
	}
}

package fr.pelnenia.civavisu.us.ibst.roi.session;

import fr.pelnenia.ceaaccess.us.IDomainDefinition;
import fr.pelnenia.civavisu.src.ibst.IIBSTSrc;
import fr.pelnenia.civavisu.us.data.roi.IbstQtiesGlobalContext;
import fr.pelnenia.civavisu.us.ibst.session.IIbstViewContext;
import fr.pelnenia.visudck.core.graph.roi.IRoiInstance;
import fr.pelnenia.visudck.core.graph.roi.IRoiNodeAccessor;
import fr.pelnenia.visudck.us.ibst.ui.EIbstTypeView;
import fr.pelnenia.xtools.dn.IInstanceNode;

public final class SpecimenRoiContextFactory {

	private SpecimenRoiContextFactory() {
	}

	/**
	 * A master context of a region drawn on a specimen view: built as those of the index views,
	 * over the specimen quantities of its contexts.
	 */
	public static IIbstRoiContext<? extends IRoiInstance> buildMasterSpecimenRoiContext(EIbstTypeView typeView,
			IIbstViewContext ctx, IRoiNodeAccessor<IRoiInstance> roiNode, IbstQtiesGlobalContext qties,
			IInstanceNode<IIBSTSrc> srcNode, IInstanceNode<IDomainDefinition> domainDefNode, IIbstRoiContext.ERoiType type) {
		return IbstRoiContextFactory.buildMasterIbstRoiContext(typeView, ctx, roiNode, qties, srcNode, domainDefNode, type);
	}
}

package fr.pelnenia.visudck.core.graph.roi.contrib;

import fr.pelnenia.civavisu.us.ibst.session.IIbstViewContext;
import fr.pelnenia.visudck.core.graph.roi.IRoiGrObjManager;

import java.util.Collections;

/**
 * Removes every region of a view and every region context of its view context.
 */
public class RemoveAllMenuContributor extends ARoiMenuContributor {

	private final IRoiGrObjManager roiManager;

	private final IIbstViewContext ctx;

	public RemoveAllMenuContributor(IRoiGrObjManager roiManager, IIbstViewContext ctx) {
		super("removeAll");
		this.roiManager = roiManager;
		this.ctx = ctx;
	}

	@Override
	protected void run() {
		roiManager.removeAll();
		ctx.getRoiContextManager().setValue(Collections.emptyList());
	}
}

package fr.pelnenia.visudck.core.graph.roi.contrib;

import fr.pelnenia.civavisu.us.ibst.session.IIbstViewContext;
import fr.pelnenia.visudck.core.graph.roi.IRoiGrObjManager;

/**
 * Draws every region of a view back in the default rendering: unfilled.
 */
public class DefaultRenderingMenuContributor extends ARoiMenuContributor {

	private final IRoiGrObjManager roiManager;

	public DefaultRenderingMenuContributor(IRoiGrObjManager roiManager, IIbstViewContext ctx) {
		super("defaultRendering");
		this.roiManager = roiManager;
	}

	@Override
	protected void run() {
		roiManager.setDefaultRendering();
	}
}

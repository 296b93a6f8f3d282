package fr.pelnenia.visudck.us.ibst.ui.superposition;

import fr.pelnenia.civavisu.core.graph.IGr2dObjInfo;

/**
 * The superposition of IBST scans on a view.
 */
public final class IbstScanSuperMgr {

	private IbstScanSuperMgr() {
	}

	/**
	 * A scan laid over a view.
	 */
	public interface GraphInfo extends IGr2dObjInfo {
	}
}

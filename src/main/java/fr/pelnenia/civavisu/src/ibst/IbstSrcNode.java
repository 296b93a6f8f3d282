/*
 * Replaces the held source and announces it to listeners through named change events grouped in
 * one transaction; only afterwards is the previous source closed.
 */
package fr.pelnenia.civavisu.src.ibst;

import fr.pelnenia.xtools.dn.ADataNode;

/**
 * Holds the current source; the previous one is closed when another is set.
 */
public class IbstSrcNode extends ADataNode implements IIBSTSrcNode {

	private IIBSTSrc src;

	@Override
	public IIBSTSrc getInstance() {
		return src;
	}

	public void setSource(IIBSTSrc newSrc) {
		IIBSTSrc old = src;
		src = newSrc;
		pushTransaction();
		try {
			notifyDataNodeChange("modelUsChange");
			notifyDataNodeChange("GridChange");
			notifyDataNodeChange("FrameChange");
			notifyDataNodeChange("RayPathChange");
			notifyDataNodeChange("SignalDataChange");
			notifyDataNodeChange();
		} finally {
			popTransaction();
		}
		// Closing comes after popTransaction, so the old source stays open while the events are
		// handled.
		if (old != null) {
			old.close();
		}
	}
}

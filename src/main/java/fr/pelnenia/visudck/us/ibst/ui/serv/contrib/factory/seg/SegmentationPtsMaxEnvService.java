package fr.pelnenia.visudck.us.ibst.ui.serv.contrib.factory.seg;

import fr.pelnenia.visudck.us.ibst.data.seg.SegmentationBooleanProxyNode;

/**
 * Shows the maximum points of the envelopes.
 */
public class SegmentationPtsMaxEnvService extends ASegmentationService {

	public SegmentationPtsMaxEnvService(SegmentationBooleanProxyNode selectedNode) {
		super(selectedNode);
	}
}

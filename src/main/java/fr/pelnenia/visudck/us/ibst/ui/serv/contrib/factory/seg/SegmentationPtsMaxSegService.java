package fr.pelnenia.visudck.us.ibst.ui.serv.contrib.factory.seg;

import fr.pelnenia.visudck.us.ibst.data.seg.SegmentationBooleanProxyNode;

/**
 * Shows the maximum points of the segments.
 */
public class SegmentationPtsMaxSegService extends ASegmentationService {

	public SegmentationPtsMaxSegService(SegmentationBooleanProxyNode selectedNode) {
		super(selectedNode);
	}
}

/*
 * Selects, through the proxy node passed to the base class, whether the segments themselves are
 * shown.
 */
package fr.pelnenia.visudck.us.ibst.ui.serv.contrib.factory.seg;

import fr.pelnenia.visudck.us.ibst.data.seg.SegmentationBooleanProxyNode;

/**
 * Shows the segments.
 */
public class SegmentationSegmentService extends ASegmentationService {

	public SegmentationSegmentService(SegmentationBooleanProxyNode selectedNode) {
		super(selectedNode);
	}
}

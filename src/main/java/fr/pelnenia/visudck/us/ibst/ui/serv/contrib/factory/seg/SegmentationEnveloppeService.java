/*
 * Selects, through the proxy node passed to the base class, whether the envelopes of the segments
 * are shown.
 */
package fr.pelnenia.visudck.us.ibst.ui.serv.contrib.factory.seg;

import fr.pelnenia.visudck.us.ibst.data.seg.SegmentationBooleanProxyNode;

/**
 * Shows the envelopes of the segments.
 */
public class SegmentationEnveloppeService extends ASegmentationService {

	public SegmentationEnveloppeService(SegmentationBooleanProxyNode selectedNode) {
		super(selectedNode);
	}
}

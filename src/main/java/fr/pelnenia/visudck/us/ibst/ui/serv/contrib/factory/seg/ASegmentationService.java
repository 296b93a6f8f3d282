package fr.pelnenia.visudck.us.ibst.ui.serv.contrib.factory.seg;

import fr.pelnenia.visudck.us.ibst.data.seg.SegmentationBooleanProxyNode;
import fr.pelnenia.xtools.dn.IROValueNode;

/**
 * A service showing one part of the segmentation of the signals, while it is selected.
 */
public abstract class ASegmentationService {

	private final SegmentationBooleanProxyNode selectedNode;

	protected ASegmentationService(SegmentationBooleanProxyNode selectedNode) {
		this.selectedNode = selectedNode;
	}

	/**
	 * @return whether the part is shown, null when it is not known
	 */
	public IROValueNode<Boolean> getSelectedNode() {
		return selectedNode;
	}
}

package fr.pelnenia.visudck.us.ibst.data.seg;

import fr.pelnenia.xtools.dn.ADataNode;
import fr.pelnenia.xtools.dn.IROValueNode;
import fr.pelnenia.xtools.dn.bln.IBooleanNode;

/**
 * Relays the value of a global or of a limited boolean node, as the limit node says; null while
 * the node it relays is not given.
 */
public class SegmentationBooleanProxyNode extends ADataNode implements IROValueNode<Boolean> {

	private final IROValueNode<Boolean> isLimitedNode;

	private IBooleanNode globalNode = null;

	private IBooleanNode limitedNode = null;

	public SegmentationBooleanProxyNode(IROValueNode<Boolean> isLimitedNode) {
		this.isLimitedNode = isLimitedNode;
		listenTo(isLimitedNode);
	}

	public void updateNode(IBooleanNode node, boolean limited) {
		IBooleanNode old = limited ? limitedNode : globalNode;
		if (old != node) {
			stopListening(old);
			if (limited) {
				limitedNode = node;
			} else {
				globalNode = node;
			}
			listenTo(node);
			cancelInstance();
		}
	}

	@Override
	public Boolean getValue() {
		IBooleanNode node = Boolean.TRUE.equals(isLimitedNode.getValue()) ? limitedNode : globalNode;
		return node == null ? null : node.getValue();
	}
}

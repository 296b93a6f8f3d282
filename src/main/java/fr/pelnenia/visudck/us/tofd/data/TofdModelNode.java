package fr.pelnenia.visudck.us.tofd.data;

import fr.pelnenia.civavisu.src.ibst.IIBSTSrc;
import fr.pelnenia.civavisu.src.ibst.IIBSTSrcNode;
import fr.pelnenia.xtools.dn.ValueNode;

/**
 * The TOFD geometry of a source, which the user gives: the source tells only whether its model is
 * TOFD, and the geometry is dropped when it is not.
 */
public class TofdModelNode extends ValueNode<TofdModel> implements ITofdModelNode {

	private final IIBSTSrcNode srcNode;

	public TofdModelNode(IIBSTSrcNode srcNode) {
		this.srcNode = srcNode;
		listenTo(srcNode);
	}

	@Override
	protected void postProcessTransaction() throws InterruptedException {
		IIBSTSrc src = srcNode.getInstance();
		if (getValue() != null && (src == null || src.getModel() == null || !src.getModel().isTOFDModel())) {
			changeCurrentValue(null);
		}
	}
}

package fr.pelnenia.visudck.us.ibst.session;

import fr.pelnenia.civavisu.src.ibst.IIBSTSrcNode;
import fr.pelnenia.civavisu.us.ibst.session.IIbstViewContext;
import fr.pelnenia.civavisu.us.ibst.session.SessionIbstViewContext;

/**
 * A local copy of a view context: the same source node, and nodes of its own, cursors included,
 * which start at the values of the copied ones.
 */
public class DisconnectedViewContext extends SessionIbstViewContext {

	private final IIBSTSrcNode srcNode;

	private DisconnectedViewContext(IIBSTSrcNode srcNode) {
		super(srcNode);
		this.srcNode = srcNode;
	}

	/**
	 * The source node of the copied context itself, as it is: its calibration included.
	 */
	@Override
	public IIBSTSrcNode getSourceNode() {
		return srcNode;
	}

	public static DisconnectedViewContext build(IIbstViewContext ctx) {
		DisconnectedViewContext local = new DisconnectedViewContext(ctx.getSourceNode());
		for (int i = 0; i < 6; i++) {
			local.getCurseurs()[i].setValue(ctx.getCurseurs()[i].getValue());
			local.getCurseurs2()[i].setValue(ctx.getCurseurs2()[i].getValue());
		}
		local.getDynamiqueNode().setValue(ctx.getDynamiqueNode().getValue());
		return local;
	}
}

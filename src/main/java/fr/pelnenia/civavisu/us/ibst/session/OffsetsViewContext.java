/*
 * Exposes the time offset node of a standard view context through the offsets interface. It can
 * reach that protected getter because both classes share a package.
 */
package fr.pelnenia.civavisu.us.ibst.session;

import fr.pelnenia.v3d.scene.positioning.session.IOffsetsViewContext;
import fr.pelnenia.xtools.dn.IValueNode;

/**
 * The offsets of a view context.
 */
public class OffsetsViewContext implements IOffsetsViewContext {

	private final AStdIbstViewContext ctx;

	public OffsetsViewContext(AStdIbstViewContext ctx) {
		this.ctx = ctx;
	}

	@Override
	public IValueNode<Double> getTimeOffsetNode() {
		return ctx.getTimeOffsetNode();
	}
}

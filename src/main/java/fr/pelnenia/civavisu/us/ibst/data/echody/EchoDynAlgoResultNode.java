/*
 * Rebuilds the echo-dynamic curves each time the watched algorithm-result node changes, and gives
 * null while that node holds no result.
 */
package fr.pelnenia.civavisu.us.ibst.data.echody;

import fr.pelnenia.visudck.us.ibst.graph.IAlgoResult;
import fr.pelnenia.xtools.dn.AInstanceNode;
import fr.pelnenia.xtools.dn.IROValueNode;
import fr.pelnenia.xtools.dn.UnavailableInstanceException;

import java.awt.geom.NoninvertibleTransformException;

/**
 * The echo-dynamic curves of the last scan of a node, none while it has none.
 */
public class EchoDynAlgoResultNode extends AInstanceNode<EchoDynAlgoResult> {

	private final IROValueNode<IAlgoResult> algoResultNode;

	public EchoDynAlgoResultNode(IROValueNode<IAlgoResult> algoResultNode) {
		this.algoResultNode = algoResultNode;
		listenTo(algoResultNode);
	}

	@Override
	protected EchoDynAlgoResult newInstance() {
		IAlgoResult res = algoResultNode.getValue();
		try {
			// The curves are computed here at once, by a pass over every cell of the grid.
			return res == null ? null : new EchoDynAlgoResult(res);
		} catch (NoninvertibleTransformException e) {
			// A draw transform that cannot be inverted is reported as an unavailable instance
			// instead of as a checked exception.
			throw new UnavailableInstanceException(e);
		}
	}
}

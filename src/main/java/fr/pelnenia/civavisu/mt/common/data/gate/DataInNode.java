/*
 * A read-only node whose value bundles the current synchronisation event, the signal instance and
 * a fixed gate definition id. It listens to both source nodes. After each of their transactions,
 * it replaces its value with a new DataIn built from their current state.
 */
package fr.pelnenia.civavisu.mt.common.data.gate;

import fr.pelnenia.tdsalgo.Signal;
import fr.pelnenia.xtools.dn.IInstanceNode;
import fr.pelnenia.xtools.dn.ValueNode;
import fr.pelnenia.xtools.geom.g2d.Point2d;

/**
 * The data gates are computed on, for the shot of a synchronisation event node and a signal node.
 */
public class DataInNode extends ValueNode<GateUtil.DataIn> {

	private final ValueNode<Point2d> syncEvtNode;

	private final IInstanceNode<Signal> signalNode;

	private final int gateDefinitionId;

	public DataInNode(ValueNode<Point2d> syncEvtNode, IInstanceNode<Signal> signalNode, int gateDefinitionId) {
		this.syncEvtNode = syncEvtNode;
		this.signalNode = signalNode;
		this.gateDefinitionId = gateDefinitionId;
		listenTo(syncEvtNode);
		listenTo(signalNode);
		cancelInstance();
	}

	@Override
	public boolean isSettable() {
		// The value comes only from the source nodes, so callers that check isSettable never set
		// it.
		return false;
	}

	@Override
	protected void postProcessTransaction() {
		changeCurrentValue(new GateUtil.DataIn(syncEvtNode.getValue(), signalNode.getInstance(), gateDefinitionId));
	}
}

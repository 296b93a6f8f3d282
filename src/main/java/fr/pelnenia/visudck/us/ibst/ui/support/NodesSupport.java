/*
 * Holds relay nodes, each forwarding to a node of an IIbstViewContext, so readers keep the same
 * nodes while the context behind them changes. bindViewContext repoints every relay created so
 * far. Cursor relays per quantity and unit relays are made on first request and kept by quantity,
 * so later binds repoint them too. The getters return these same relays; the cursor arrays come
 * back as fresh copies holding the same nodes.
 */
package fr.pelnenia.visudck.us.ibst.ui.support;

import fr.pelnenia.civavisu.core.graph.ctbl.IRampColorMapNode;
import fr.pelnenia.civavisu.core.graph.ctbl.RampColorMapProxyNode;
import fr.pelnenia.civavisu.src.ibst.IIBSTSrc;
import fr.pelnenia.civavisu.us.ibst.session.IIbstViewContext;
import fr.pelnenia.common.util.units.IUnitNode;
import fr.pelnenia.common.util.units.UnitRefNode;
import fr.pelnenia.xtools.dn.IInstanceNode;
import fr.pelnenia.xtools.dn.IValueNode;
import fr.pelnenia.xtools.dn.RefInstanceNode;
import fr.pelnenia.xtools.dn.RefValueNode;
import fr.pelnenia.xtools.dn.dbl.DoubleRefNode;
import fr.pelnenia.xtools.dn.dbl.IDoubleNode;
import fr.pelnenia.xtools.dn.intg.IIntegerNode;

import java.util.HashMap;
import java.util.Map;

/**
 * The nodes of a view context as relays: bindViewContext points every relay at the nodes of
 * another context, so the readers of the library follow it without listening anew.
 */
public final class NodesSupport implements INodesSupport {

	/**
	 * An integer relay that is also an IIntegerNode, so the cursor arrays can be handed out typed
	 * as IIntegerNode[].
	 */
	private static final class IntegerRefNode extends RefValueNode<Integer> implements IIntegerNode {
	}

	/**
	 * The bound context; relays built on request point at the context bound at the time of that
	 * request.
	 */
	private IIbstViewContext ctx;

	private final RefInstanceNode<IIBSTSrc> sourceNode = new RefInstanceNode<IIBSTSrc>(null, null);
	/**
	 * Six relays each; bindViewContext indexes the context's cursor arrays up to six, so the
	 * context must offer at least six of each.
	 */
	private final IntegerRefNode[] curseurs = { new IntegerRefNode(), new IntegerRefNode(), new IntegerRefNode(),
			new IntegerRefNode(), new IntegerRefNode(), new IntegerRefNode() };
	private final IntegerRefNode[] curseurs2 = { new IntegerRefNode(), new IntegerRefNode(), new IntegerRefNode(),
			new IntegerRefNode(), new IntegerRefNode(), new IntegerRefNode() };
	/**
	 * Filled only by getQteCurseur and getQte2Curseur, so right after construction the forEach in
	 * bindViewContext finds nothing to repoint.
	 */
	private final Map<Integer, RefValueNode<Double>> qteCurseurs = new HashMap<Integer, RefValueNode<Double>>();
	private final Map<Integer, RefValueNode<Double>> qte2Curseurs = new HashMap<Integer, RefValueNode<Double>>();
	private final RefValueNode<Double> dynamiqueNode = new RefValueNode<Double>();
	private final DoubleRefNode gainNode = new DoubleRefNode();
	private final RampColorMapProxyNode tablesCouleurs = new RampColorMapProxyNode();
	private final RampColorMapProxyNode tofColorMapNode = new RampColorMapProxyNode();
	private final RampColorMapProxyNode depthColorMapNode = new RampColorMapProxyNode();
	private final Map<Integer, UnitRefNode> unitNodes = new HashMap<Integer, UnitRefNode>();

	private NodesSupport() {
	}

	public static NodesSupport build(IIbstViewContext ctx) {
		NodesSupport nodes = new NodesSupport();
		// Binding here sets ctx before any getter can build a relay from it.
		nodes.bindViewContext(ctx);
		return nodes;
	}

	public void bindViewContext(IIbstViewContext ctx) {
		this.ctx = ctx;
		sourceNode.setReferenceNode(ctx.getSourceNode());
		for (int i = 0; i < curseurs.length; i++) {
			curseurs[i].setReferenceNode(ctx.getCurseurs()[i]);
			curseurs2[i].setReferenceNode(ctx.getCurseurs2()[i]);
		}
		// Only quantities already requested are repointed; any asked for later are built against
		// the ctx set above.
		qteCurseurs.forEach((qte, node) -> node.setReferenceNode(ctx.getQteCurseur(qte)));
		qte2Curseurs.forEach((qte, node) -> node.setReferenceNode(ctx.getQte2Curseur(qte)));
		dynamiqueNode.setReferenceNode(ctx.getDynamiqueNode());
		gainNode.setReferenceNode(ctx.getGainNode());
		tablesCouleurs.setReferenceNode(ctx.getTablesCouleurs());
		tofColorMapNode.setReferenceNode(ctx.getTofColorMapNode());
		depthColorMapNode.setReferenceNode(ctx.getDepthColorMapNode());
		// Each unit relay takes whatever the accessor returns for the new context, null included.
		unitNodes.forEach((qte, node) -> node.setReferenceNode(UnitNodeAccessor.getUnitNode(ctx, qte)));
	}

	public IAscanFscanNodesSupport getAscanFscanNodesSupport() {
		return this;
	}

	/**
	 * The channels are read through the same cursors.
	 */
	public IAscanFscanNodesSupport getAscanFscanVoiesNodesSupport() {
		return this;
	}

	@Override
	public IInstanceNode<IIBSTSrc> getSourceNode() {
		return sourceNode;
	}

	@Override
	public IIntegerNode[] getCurseurs() {
		// A copy, so callers cannot replace the relays in the array; the nodes inside are shared.
		return curseurs.clone();
	}

	@Override
	public IIntegerNode[] getCurseurs2() {
		return curseurs2.clone();
	}

	@Override
	public IValueNode<Double> getQteCurseur(int qte) {
		// For example, two calls with 17 return the same relay, pointed at the context's
		// quantity-17 cursor at the first call and repointed by each later bind.
		return qteCurseurs.computeIfAbsent(qte, q -> {
			RefValueNode<Double> node = new RefValueNode<Double>();
			node.setReferenceNode(ctx.getQteCurseur(q));
			return node;
		});
	}

	@Override
	public IValueNode<Double> getQte2Curseur(int qte) {
		return qte2Curseurs.computeIfAbsent(qte, q -> {
			RefValueNode<Double> node = new RefValueNode<Double>();
			node.setReferenceNode(ctx.getQte2Curseur(q));
			return node;
		});
	}

	@Override
	public IValueNode<Double> getDynamiqueNode() {
		return dynamiqueNode;
	}

	@Override
	public IDoubleNode getGainNode() {
		return gainNode;
	}

	@Override
	public IRampColorMapNode getTablesCouleurs() {
		return tablesCouleurs;
	}

	@Override
	public IRampColorMapNode getTofColorMapNode() {
		return tofColorMapNode;
	}

	@Override
	public IRampColorMapNode getDepthColorMapNode() {
		return depthColorMapNode;
	}

	@Override
	public IUnitNode getAmpUnitNode() {
		// Amplitude, time and depth units are the units of quantities 12, 10 and 23 through
		// getUnitNode.
		return getUnitNode(12);
	}

	@Override
	public IUnitNode getTempsUnitNode() {
		return getUnitNode(10);
	}

	@Override
	public IUnitNode getDepthUnitNode() {
		return getUnitNode(23);
	}

	@Override
	public IUnitNode getUnitNode(int axisQte) {
		// Checked on every call: while the bound context has no unit for a quantity this returns
		// null, even when a relay for it already exists.
		IUnitNode unit = UnitNodeAccessor.getUnitNode(ctx, axisQte);
		return unit == null ? null : unitNodes.computeIfAbsent(axisQte, q -> {
			UnitRefNode node = new UnitRefNode();
			// The relay starts on the unit just found; later binds repoint it.
			node.setReferenceNode(unit);
			return node;
		});
	}
}

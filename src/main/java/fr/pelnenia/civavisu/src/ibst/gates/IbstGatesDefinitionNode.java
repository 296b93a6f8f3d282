package fr.pelnenia.civavisu.src.ibst.gates;

import fr.pelnenia.ceaaccess.us.IGateDefinition;
import fr.pelnenia.civavisu.mt.common.data.gate.GateUtil;
import fr.pelnenia.civavisu.src.ibst.IIBSTSrcNode;
import fr.pelnenia.paramgates.mediators.MediatorParamGatesAnalyse;
import fr.pelnenia.paramgates.paramgatesmodels.ParamGates;
import fr.pelnenia.paramgates.paramgatesmodels.ParamgatesmodelsFactory;
import fr.pelnenia.xtools.dn.IROValueNode;
import fr.pelnenia.xtools.geom.g1d.Interval;
import fr.pelnenia.xtools.geom.g2d.Point2d;

/**
 * The gates of a mediator's model in the time of the source: with a data-in node they start from
 * the synchronisation event of its shot (none on a shot without one), otherwise they are kept as
 * they are. For example a gate [0.5, 1] on a shot synchronised at 6 µs gives [6.5, 7].
 */
public class IbstGatesDefinitionNode extends AIbstGatesDefinitionNode {

	private final IROValueNode<GateUtil.DataIn> dataInNode;

	private final MediatorParamGatesAnalyse mediator;

	private IbstGatesDefinitionNode(IIBSTSrcNode srcNode, IROValueNode<GateUtil.DataIn> dataInNode,
			MediatorParamGatesAnalyse mediator) {
		this.dataInNode = dataInNode;
		this.mediator = mediator;
		listenTo(srcNode);
		listenTo(dataInNode);
		cancelInstance();
	}

	/**
	 * @param dataInNode null for gates kept as they are
	 */
	public static AIbstGatesDefinitionNode buildWithModel(IGateDefinition gateDefinition, IIBSTSrcNode srcNode,
			IROValueNode<GateUtil.DataIn> dataInNode, MediatorParamGatesAnalyse mediator, int applicationKey) {
		return new IbstGatesDefinitionNode(srcNode, dataInNode, mediator);
	}

	@Override
	protected void postProcessTransaction() {
		ParamGates gates = ParamgatesmodelsFactory.createParamGates();
		Point2d sync = dataInNode == null ? Point2d.O : dataInNode.getValue().getSyncEvt();
		if (sync != null) {
			for (Interval gate : mediator.getModel().getGates()) {
				gates.getGates().add(new Interval(gate.getMin() + sync.getX(), gate.getMax() + sync.getX()));
			}
		}
		changeCurrentValue(gates);
	}
}

package fr.pelnenia.civavisu.us.ibst.session;

import fr.pelnenia.ceaaccess.us.IGateDefinition;
import fr.pelnenia.civavisu.src.ibst.IIBSTSrcNode;
import fr.pelnenia.paramgates.paramgatesmodels.ParamGates;
import fr.pelnenia.paramgates.paramgatesmodels.ParamgatesmodelsFactory;
import fr.pelnenia.xtools.dn.IROValueNode;
import fr.pelnenia.xtools.dn.ValueNode;

/**
 * The view context of the session's source node, the one the views open on. Its gate definition
 * (id 0) has no gate until some are added.
 */
public class SessionIbstViewContext extends ARootIbstViewContext {

	private final IIBSTSrcNode srcNode;

	private final ValueNode<ParamGates> paramGatesNode = new ValueNode<ParamGates>(ParamgatesmodelsFactory.createParamGates());

	private final IGateDefinition gateDefinition = new IGateDefinition() {

		@Override
		public int getId() {
			return 0;
		}

		@Override
		public IROValueNode<ParamGates> getParamGatesNode() {
			return paramGatesNode;
		}
	};

	public SessionIbstViewContext(IIBSTSrcNode srcNode) {
		super(null);
		this.srcNode = srcNode;
	}

	@Override
	protected IGateDefinition getGateDefinition() {
		return gateDefinition;
	}

	@Override
	protected IIBSTSrcNode buildSourceNodeIntern() {
		return srcNode;
	}
}

package fr.pelnenia.visudck.core.ui.serv.parameteredservices.stateservice.linkedstate;

import java.util.List;

import fr.pelnenia.xtools.dn.ANodeListener;
import fr.pelnenia.xtools.dn.IValueNode;

/**
 * A service whose state is the value of a node: the user picks one of the enabled parameters,
 * and handleStateChanged runs after each change of the node, whoever made it.
 */
public abstract class ALinkedStateService<P> {

	private final IValueNode<P> stateNode;

	private final ANodeListener stateListener = new ANodeListener() {

		@Override
		protected void postProcessTransaction() {
			handleStateChanged();
		}
	};

	protected ALinkedStateService(IValueNode<P> stateNode) {
		this.stateNode = stateNode;
		stateListener.listenTo(stateNode);
	}

	public abstract List<P> getAcceptedParameters();

	public abstract List<P> getEnabledParameters();

	public P getCurrentState() {
		return internalGetCurrentState();
	}

	public void setState(P state) {
		stateNode.setValue(state);
	}

	protected final P internalGetCurrentState() {
		return stateNode.getValue();
	}

	protected void handleStateChanged() {
	}
}

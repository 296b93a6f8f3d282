/*
 * Keeps a state in a field and notifies the node's listeners on each setState; setAdjusting passes
 * straight to the base node's adjusting flag.
 */
package fr.pelnenia.v3d.base.states;

import fr.pelnenia.xtools.dn.ADataNode;

/**
 * A state node holding the state it is given.
 */
public class V3DStateValueNode<S extends IV3DState> extends ADataNode implements IV3DStateNode<S> {

	private S state;

	public V3DStateValueNode(S state) {
		this.state = state;
	}

	@Override
	public S getState() {
		return state;
	}

	@Override
	public void setState(S state) {
		this.state = state;
		// Listeners are notified even when the new state equals the old one.
		notifyDataNodeChange();
	}

	@Override
	public void setAdjusting(boolean adjusting) {
		changeAjusting(adjusting);
	}
}

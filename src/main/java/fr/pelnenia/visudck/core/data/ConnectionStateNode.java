/*
 * A value node holding a connection state, starting from the given one.
 */
package fr.pelnenia.visudck.core.data;

import fr.pelnenia.xtools.dn.ValueNode;

public class ConnectionStateNode extends ValueNode<EConnectionState> {

	public ConnectionStateNode(EConnectionState state) {
		super(state);
	}
}

package fr.pelnenia.v3d.base.states;

import fr.pelnenia.xtools.dn.IDataNode;

/**
 * The node holding the state of a 3D object.
 */
public interface IV3DStateNode<S extends IV3DState> extends IDataNode {

	S getState();

	void setState(S state);

	void setAdjusting(boolean adjusting);
}

package fr.pelnenia.civavisu.us.ibst.session;

import fr.pelnenia.xtools.dn.ADataNode;
import fr.pelnenia.xtools.dn.IDataNode;

/**
 * Changes whenever one of the nodes registered with it changes: the context changed.
 */
public class ContextChangedNode extends ADataNode {

	public void listenForChange(IDataNode node) {
		listenTo(node);
	}
}

package fr.pelnenia.visudck.core.data;

import fr.pelnenia.visudck.core.ui.serv.parameteredservices.parameters.CursorState;
import fr.pelnenia.xtools.dn.ValueNode;

/**
 * The number of cursors shown by the views of a context; none at first.
 */
public class CursorStateNode extends ValueNode<CursorState> {

	public CursorStateNode() {
		super(CursorState.NONE);
	}
}

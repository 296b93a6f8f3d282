package fr.pelnenia.visudck.core.ui.serv.parameteredservices.stateservice.linkedstate;

import java.util.Arrays;
import java.util.List;

import fr.pelnenia.visudck.core.data.CursorStateNode;
import fr.pelnenia.visudck.core.ui.serv.parameteredservices.parameters.CursorState;

/**
 * Sets the number of cursors shown; the views listening to the node show them.
 */
public abstract class ACursorService extends ALinkedStateService<CursorState> {

	protected ACursorService(CursorStateNode cursorStateNode) {
		super(cursorStateNode);
	}

	@Override
	public List<CursorState> getAcceptedParameters() {
		return Arrays.asList(CursorState.values());
	}

	@Override
	public List<CursorState> getEnabledParameters() {
		return getAcceptedParameters();
	}
}

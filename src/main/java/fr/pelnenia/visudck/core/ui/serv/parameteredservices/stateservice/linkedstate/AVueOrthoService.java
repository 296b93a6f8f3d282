package fr.pelnenia.visudck.core.ui.serv.parameteredservices.stateservice.linkedstate;

import fr.pelnenia.civavisu.core.ui.StdZoomManager;
import fr.pelnenia.xtools.dn.ValueNode;

import java.util.Arrays;
import java.util.List;

/**
 * Shows a view orthonormal (true: a user unit has the same length on both axes) or not. The
 * state is the view's, whoever set it.
 */
public abstract class AVueOrthoService extends ALinkedStateService<Boolean> {

	protected AVueOrthoService(StdZoomManager zoomMgr) {
		super(new ValueNode<Boolean>(!zoomMgr.isAxisIndependant()));
	}

	public abstract boolean isOrtho();

	protected abstract void setOrtho(boolean activated);

	@Override
	public List<Boolean> getAcceptedParameters() {
		return Arrays.asList(Boolean.TRUE, Boolean.FALSE);
	}

	@Override
	public List<Boolean> getEnabledParameters() {
		return getAcceptedParameters();
	}

	@Override
	public Boolean getCurrentState() {
		return isOrtho();
	}

	@Override
	public void setState(Boolean state) {
		setOrtho(state);
	}
}

package fr.pelnenia.visudck.core.ui.serv.parameteredservices.stateservice.linkedstate;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import fr.pelnenia.visudck.core.ui.serv.parameteredservices.parameters.RampColorState;
import fr.pelnenia.xtools.dn.IValueNode;

/**
 * Shows or hides the colour bar of a view. It can be shown only while a colour map is
 * available, and the current state is what the view displays.
 */
public abstract class ARampColorService extends ALinkedStateService<RampColorState> {

	protected ARampColorService(IValueNode<RampColorState> stateNode) {
		super(stateNode);
	}

	public abstract boolean isVisible();

	public abstract boolean isRampColorAvailable();

	@Override
	public List<RampColorState> getAcceptedParameters() {
		return Arrays.asList(RampColorState.values());
	}

	@Override
	public List<RampColorState> getEnabledParameters() {
		return isRampColorAvailable() ? getAcceptedParameters()
				: Collections.singletonList(RampColorState.NOT_VISIBLE);
	}

	@Override
	public RampColorState getCurrentState() {
		return isVisible() ? RampColorState.VISIBLE : RampColorState.NOT_VISIBLE;
	}
}

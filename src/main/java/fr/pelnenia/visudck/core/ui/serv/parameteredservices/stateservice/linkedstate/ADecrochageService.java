package fr.pelnenia.visudck.core.ui.serv.parameteredservices.stateservice.linkedstate;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import fr.pelnenia.visudck.core.data.ConnectionStateNode;
import fr.pelnenia.visudck.core.data.EConnectionState;

/**
 * Disconnects a view from the shared context of its source, or connects it back. A view that
 * cannot be disconnected offers only CONNECTED.
 */
public abstract class ADecrochageService extends ALinkedStateService<EConnectionState> {

	protected ADecrochageService(ConnectionStateNode connectionStateNode) {
		super(connectionStateNode);
	}

	public abstract boolean isDeconnectSourceAvailable();

	@Override
	public List<EConnectionState> getAcceptedParameters() {
		return Arrays.asList(EConnectionState.values());
	}

	@Override
	public List<EConnectionState> getEnabledParameters() {
		return isDeconnectSourceAvailable() ? getAcceptedParameters() : Collections.singletonList(EConnectionState.CONNECTED);
	}
}

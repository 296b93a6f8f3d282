package fr.pelnenia.visudck.core.data;

/**
 * Whether a view follows the shared context of its source or a local copy of it.
 */
public enum EConnectionState {
	CONNECTED, DISCONNECTED
}

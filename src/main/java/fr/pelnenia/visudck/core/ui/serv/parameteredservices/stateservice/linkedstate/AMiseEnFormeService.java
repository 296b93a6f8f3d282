package fr.pelnenia.visudck.core.ui.serv.parameteredservices.stateservice.linkedstate;

import fr.pelnenia.visudck.core.ui.serv.parameteredservices.parameters.SignalForm;
import fr.pelnenia.xtools.dn.IValueNode;

/**
 * Chooses the form of the signals a view shows.
 */
public abstract class AMiseEnFormeService extends ALinkedStateService<SignalForm> {

	protected AMiseEnFormeService(IValueNode<SignalForm> miseEnFormeNode) {
		super(miseEnFormeNode);
	}
}

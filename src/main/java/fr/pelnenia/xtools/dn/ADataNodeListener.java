package fr.pelnenia.xtools.dn;

import java.beans.PropertyChangeEvent;

/**
 * A node listener that post-processes after every transaction in which a listened node fired an
 * event, whatever its kind.
 */
public abstract class ADataNodeListener extends ANodeListener {

	@Override
	protected void handlePropertyChangeEvent(PropertyChangeEvent evt) {
		setChanging();
	}
}

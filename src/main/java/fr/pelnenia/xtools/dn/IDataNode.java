package fr.pelnenia.xtools.dn;

import java.beans.PropertyChangeListener;

/**
 * A node of data that notifies its changes, its transactions and its closing to its listeners.
 */
public interface IDataNode {

	void addPropertyChangeListener(PropertyChangeListener listener);

	void removePropertyChangeListener(PropertyChangeListener listener);

	boolean isAjusting();

	boolean isClosed();

	void close();
}

package fr.pelnenia.xtools.dn;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import fr.pelnenia.xtools.util.Messages;

/**
 * Listens to data nodes without being one. Events only mark the listener as changing, by default
 * on a content change, and postProcessTransaction runs once when the outermost transaction of the
 * listened nodes closes.
 */
public abstract class ANodeListener {

	private static final Logger logger = Logger.getLogger(ANodeListener.class.getName());
	private static final Messages errors = new Messages(ADataNode.class, "ErrorMessages");

	private final List<IDataNode> sources = new ArrayList<>();

	/**
	 * Kept here because the nodes hold their listeners weakly.
	 */
	private final PropertyChangeListener lst = this::propertyChange;

	private int transactionCount = 0;

	private boolean changing = false;

	public void listenTo(IDataNode node) {
		if (node != null && !sources.contains(node)) {
			sources.add(node);
			node.addPropertyChangeListener(lst);
		}
	}

	public void stopListening(IDataNode node) {
		if (sources.remove(node)) {
			node.removePropertyChangeListener(lst);
		}
	}

	public void stopAllListening() {
		for (IDataNode node : sources) {
			node.removePropertyChangeListener(lst);
		}
		sources.clear();
	}

	protected void handlePropertyChangeEvent(PropertyChangeEvent evt) {
		if (evt.getPropertyName() == "DataNodeContent") {
			setChanging();
		}
	}

	/**
	 * Marks the listener for post-processing; outside any transaction it post-processes at once.
	 */
	protected final void setChanging() {
		changing = true;
		checkPostProcess();
	}

	protected void postProcessTransaction() throws UnavailableInstanceException, InterruptedException {
	}

	private void propertyChange(PropertyChangeEvent evt) {
		String propnam = evt.getPropertyName();
		if (propnam == "openTransaction") {
			transactionCount++;
		} else if (propnam == "closeTransaction") {
			// A listener attached inside a transaction sees its close without its open.
			if (transactionCount > 0) {
				transactionCount--;
			}
			checkPostProcess();
		} else {
			handlePropertyChangeEvent(evt);
		}
	}

	private void checkPostProcess() {
		if (transactionCount == 0 && changing) {
			changing = false;
			try {
				postProcessTransaction();
			} catch (InterruptedException e) {
				logger.log(Level.WARNING, errors.getString("errDataAccess"), e);
			} catch (Exception e) {
				logger.log(Level.WARNING, errors.getString("errTask"), e);
			}
		}
	}
}

package fr.pelnenia.visudck.core.ui;

import fr.pelnenia.xtools.dn.ANodeListener;

/**
 * A control showing a scrolled view.
 */
public abstract class ACvScrolledViewControl extends AViewControl {

	private static final long serialVersionUID = 1L;

	/**
	 * Shows transient objects on a view while the nodes it listens to say so, until closed.
	 */
	public abstract static class ATransientGrObjListener extends ANodeListener {

		public void close() {
			stopAllListening();
		}
	}
}

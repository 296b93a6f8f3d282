/*
 * Action that delegates to the 2D multi-view's resetZoom; isAvailable always returns true, so it
 * is offered even when the view is not zoomed.
 */
package fr.pelnenia.visudck.core.ui.serv.runnable.transformation;

import fr.pelnenia.visudck.core.ui.ACvMultiViewControl2D;
import fr.pelnenia.visudck.core.ui.serv.runnable.ARunnableService;

/**
 * Shows the whole of a zoomed view again.
 */
public class ResetZoomService extends ARunnableService {

	private final ACvMultiViewControl2D<?, ?, ?> view;

	public ResetZoomService(ACvMultiViewControl2D<?, ?, ?> view) {
		this.view = view;
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public void run() {
		view.resetZoom();
	}
}

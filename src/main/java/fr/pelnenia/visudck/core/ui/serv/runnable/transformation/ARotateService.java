package fr.pelnenia.visudck.core.ui.serv.runnable.transformation;

import fr.pelnenia.civavisu.core.ui.ITransformable;
import fr.pelnenia.visudck.core.ui.serv.runnable.ARunnableService;

/**
 * Turns the drawing of a view by a quarter turn each time it runs.
 */
public abstract class ARotateService extends ARunnableService {

	protected final ITransformable view;

	protected ARotateService(ITransformable view) {
		this.view = view;
	}

	@Override
	public boolean isAvailable() {
		return true;
	}
}

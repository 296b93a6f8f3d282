/*
 * Turns the view with directRotate each time the action runs, and is always available through
 * ARotateService.
 */
package fr.pelnenia.visudck.core.ui.serv.runnable.transformation;

import fr.pelnenia.civavisu.core.ui.ITransformable;

public class DirectRotateService extends ARotateService {

	public DirectRotateService(ITransformable view) {
		super(view);
	}

	@Override
	public void run() {
		view.directRotate();
	}
}

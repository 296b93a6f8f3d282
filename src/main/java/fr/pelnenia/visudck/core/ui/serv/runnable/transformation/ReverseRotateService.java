/*
 * Turns the view with reverseRotate, the counterpart of DirectRotateService, each time the action
 * runs.
 */
package fr.pelnenia.visudck.core.ui.serv.runnable.transformation;

import fr.pelnenia.civavisu.core.ui.ITransformable;

public class ReverseRotateService extends ARotateService {

	public ReverseRotateService(ITransformable view) {
		super(view);
	}

	@Override
	public void run() {
		view.reverseRotate();
	}
}

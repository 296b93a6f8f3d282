/*
 * Mirrors the view along x whenever the inherited state logic calls mirror, that is when the
 * Boolean state actually changes.
 */
package fr.pelnenia.visudck.core.ui.serv.parameteredservices.stateservice.linkedstate.transformation;

import fr.pelnenia.civavisu.core.ui.ITransformable;

public class MirrorXService extends AMirrorService {

	public MirrorXService(ITransformable view) {
		super(view);
	}

	@Override
	protected void mirror() {
		view.xMirror();
	}
}

package fr.pelnenia.v3d.base.controllers;

import fr.pelnenia.v3d.base.interaction.IInteractionManager;

/**
 * The controller of an object the user does not interact with: it has no interaction manager.
 */
public class V3DDefaultController implements IV3DController {

	@Override
	public IInteractionManager getInteractionManager() {
		return null;
	}
}

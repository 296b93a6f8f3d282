/*
 * Exposes a controller's interaction manager; V3DDefaultController returns null for it.
 */
package fr.pelnenia.v3d.base.controllers;

import fr.pelnenia.v3d.base.interaction.IInteractionManager;

public interface IV3DController {

	IInteractionManager getInteractionManager();
}

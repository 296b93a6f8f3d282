package fr.pelnenia.v3d.base.services;

import fr.pelnenia.v3d.base.interaction.IInteractionManager;

/**
 * What a view acts on when it picks an object.
 */
public interface IPickable {

	IHighlightable getHighlightable();

	IMenuActionProvider getMenuActionProvider();

	IInteractionManager getInteractionManager();
}

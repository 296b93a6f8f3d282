package fr.pelnenia.v3d.base.services;

import fr.pelnenia.v3d.base.actions.menus.IMenuActionDestinationView;
import fr.pelnenia.xtools.contrib.menu.IMenuAction;

/**
 * Offers the entries of a contextual menu, grouped under keys.
 */
public interface IMenuActionProvider {

	String[] getMenuKeys();

	IMenuAction[] getMenuActions(String menuKey, IMenuActionDestinationView view);
}

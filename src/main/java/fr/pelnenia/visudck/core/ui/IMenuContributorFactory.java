package fr.pelnenia.visudck.core.ui;

import java.awt.event.MouseEvent;

import fr.pelnenia.xtools.contrib.menu.AMenuContributor;

/**
 * Makes the contextual menu of a view under a menu key.
 */
public interface IMenuContributorFactory {

	AMenuContributor<MouseEvent> getMenuContributor(AViewControl owner, String menuKey, String name);
}

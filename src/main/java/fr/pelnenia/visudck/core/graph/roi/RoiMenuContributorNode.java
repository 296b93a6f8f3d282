package fr.pelnenia.visudck.core.graph.roi;

import fr.pelnenia.xtools.contrib.menu.IMenuAction;
import fr.pelnenia.xtools.contrib.menu.IMenuContributor;
import fr.pelnenia.xtools.contrib.menu.MenuManager;

import java.awt.event.MouseEvent;

/**
 * The contextual menu of a region of interest, made of the contributors added to it.
 */
public class RoiMenuContributorNode implements IMenuContributor<MouseEvent> {

	private final MenuManager<MouseEvent> menuManager = new MenuManager<MouseEvent>();

	public void addMenuContributor(IMenuContributor<MouseEvent> contrib) {
		menuManager.addChild(contrib);
	}

	@Override
	public String[] getMenuKeys() {
		return menuManager.getMenuKeys();
	}

	@Override
	public IMenuAction[] getMenuActions(String key, MouseEvent param) {
		return menuManager.getMenuActions(key, param);
	}
}

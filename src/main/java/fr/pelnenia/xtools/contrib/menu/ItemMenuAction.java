package fr.pelnenia.xtools.contrib.menu;

import javax.swing.Action;
import javax.swing.JMenuItem;

/**
 * A menu entry that runs an action.
 */
public class ItemMenuAction implements IMenuAction {

	private final Action action;

	public ItemMenuAction(Action action) {
		this.action = action;
	}

	@Override
	public JMenuItem getMenuItem() {
		return new JMenuItem(action);
	}
}

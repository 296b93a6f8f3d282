package fr.pelnenia.xtools.contrib.menu;

import javax.swing.JMenuItem;

/**
 * An entry of a contextual menu.
 */
public interface IMenuAction {

	JMenuItem getMenuItem();
}

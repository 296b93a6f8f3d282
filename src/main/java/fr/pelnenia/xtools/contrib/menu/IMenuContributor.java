package fr.pelnenia.xtools.contrib.menu;

/**
 * Gives the entries of a contextual menu, by section key.
 * @param <E> the event the menu is opened on
 */
public interface IMenuContributor<E> {

	/**
	 * @return the section keys, or null
	 */
	String[] getMenuKeys();

	/**
	 * @return the entries of the section, or null
	 */
	IMenuAction[] getMenuActions(String key, E param);
}

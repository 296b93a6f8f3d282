package fr.pelnenia.xtools.contrib.menu;

/**
 * The base of the menu contributors a view hands to its menu manager.
 * @param <E> the event the menu is opened on
 */
public abstract class AMenuContributor<E> implements IMenuContributor<E> {
}

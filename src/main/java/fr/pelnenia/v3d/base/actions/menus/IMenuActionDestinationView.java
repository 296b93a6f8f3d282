package fr.pelnenia.v3d.base.actions.menus;

/**
 * The view a contextual menu is shown in.
 */
public interface IMenuActionDestinationView {
}

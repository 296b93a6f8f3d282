package fr.pelnenia.xtools.contrib.buttons;

/**
 * An action an object offers as a tool bar button.
 */
public interface IButtonAction {
}

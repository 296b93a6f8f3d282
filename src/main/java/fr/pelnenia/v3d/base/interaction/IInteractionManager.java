package fr.pelnenia.v3d.base.interaction;

/**
 * Handles the interactions of the user with a picked object.
 */
public interface IInteractionManager {
}

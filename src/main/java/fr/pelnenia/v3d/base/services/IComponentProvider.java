package fr.pelnenia.v3d.base.services;

/**
 * Provides a component to the view an object is installed in.
 */
public interface IComponentProvider {
}

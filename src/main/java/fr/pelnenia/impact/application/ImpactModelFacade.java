/*
 * Holds the application's model: one preferences node, created with the facade and returned to
 * every caller.
 */
package fr.pelnenia.impact.application;

import fr.pelnenia.impact.uimodel.PreferencesNode;

/**
 * The model of the application.
 */
public class ImpactModelFacade {

	private final PreferencesNode preferencesNode = new PreferencesNode();

	public PreferencesNode getPreferencesNode() {
		return preferencesNode;
	}
}

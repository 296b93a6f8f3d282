/*
 * Holds one model facade, created with the application and returned on every call.
 */
package fr.pelnenia.impact.application;

public class ImpactApplication {

	private final ImpactModelFacade impactModelFacade = new ImpactModelFacade();

	public ImpactModelFacade getImpactModelFacade() {
		return impactModelFacade;
	}
}

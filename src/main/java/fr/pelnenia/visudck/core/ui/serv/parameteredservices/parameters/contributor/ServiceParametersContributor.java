package fr.pelnenia.visudck.core.ui.serv.parameteredservices.parameters.contributor;

import java.util.ArrayList;
import java.util.List;

/**
 * The parameter types a view offers to a parametered service.
 */
public class ServiceParametersContributor<P> {

	private final List<P> parameterTypes = new ArrayList<P>();

	public void addParameterType(P parameterType) {
		parameterTypes.add(parameterType);
	}

	public List<P> getParameterTypes() {
		return parameterTypes;
	}
}

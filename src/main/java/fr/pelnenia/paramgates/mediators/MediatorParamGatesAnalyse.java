package fr.pelnenia.paramgates.mediators;

import fr.pelnenia.paramgates.paramgatesmodels.ParamGates;
import fr.pelnenia.paramgates.paramgatesmodels.ParamgatesmodelsFactory;

/**
 * Holds the gates model of an analysis for the parts that show or edit it.
 */
public class MediatorParamGatesAnalyse {

	private ParamGates model = ParamgatesmodelsFactory.createParamGates();

	public ParamGates getModel() {
		return model;
	}

	public void setModel(ParamGates model) {
		this.model = model;
	}
}

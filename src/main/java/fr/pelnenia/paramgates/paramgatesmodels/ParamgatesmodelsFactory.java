package fr.pelnenia.paramgates.paramgatesmodels;

public final class ParamgatesmodelsFactory {

	private ParamgatesmodelsFactory() {
	}

	/**
	 * @return gates with no window
	 */
	public static ParamGates createParamGates() {
		return new ParamGates();
	}
}

package fr.pelnenia.paramgates.applications;

import fr.pelnenia.paramgates.mediators.MediatorParamGatesAnalyse;

import java.util.HashMap;
import java.util.Map;

/**
 * The gates model factories of the applications, by key: 2 for the analysis of a source, 3 for
 * its read-only display.
 */
public final class ApplicationParamGatesFactory {

	public interface IMediatorModelFactory {

		/**
		 * @return a new root model with its mediator
		 */
		Object createRootModelWithMediator();
	}

	private static final ApplicationParamGatesFactory DEFAULT = new ApplicationParamGatesFactory();

	private final Map<Integer, IMediatorModelFactory> factories = new HashMap<Integer, IMediatorModelFactory>();

	private ApplicationParamGatesFactory() {
		factories.put(2, MediatorParamGatesAnalyse::new);
		factories.put(3, MediatorParamGatesAnalyse::new);
	}

	public static ApplicationParamGatesFactory getDefault() {
		return DEFAULT;
	}

	/**
	 * @return null for an unknown key
	 */
	public IMediatorModelFactory getMediatorModelFactory(int applicationKey) {
		return factories.get(applicationKey);
	}
}

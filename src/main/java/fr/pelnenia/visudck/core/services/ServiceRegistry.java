package fr.pelnenia.visudck.core.services;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Services keyed by their class, in the order they were added. Adding under a key already used
 * replaces its service.
 */
public class ServiceRegistry {

	private final Map<Class<?>, Object> services = new LinkedHashMap<Class<?>, Object>();

	public <S> void addService(Class<? super S> key, S service) {
		services.put(key, service);
	}

	public void removeService(Class<?> key) {
		services.remove(key);
	}

	public boolean hasServiceComponent(Class<?> key) {
		return services.containsKey(key);
	}

	public <S> S getServiceComponent(Class<S> key) {
		return key.cast(services.get(key));
	}

	public List<Class<?>> getServiceClasses() {
		return new ArrayList<Class<?>>(services.keySet());
	}
}

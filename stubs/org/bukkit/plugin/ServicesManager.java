/* Stand-in for the Bukkit API (no registry here serves it): only the members that SignCart calls. */
package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

/**
 * The services that plug-ins offer each other, one provider a class.
 */
public class ServicesManager {
	private final Map<Class<?>, RegisteredServiceProvider<?>> providers = new HashMap<>();

	public <T> void register(Class<T> service, T provider) {
		// This overwrites any earlier provider, while Bukkit keeps several.
		providers.put(service, new RegisteredServiceProvider<T>(provider));
	}

	/** @return the provider of the service, or null if none is registered */
	@SuppressWarnings("unchecked")
	public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
		return (RegisteredServiceProvider<T>) providers.get(service);
	}
}

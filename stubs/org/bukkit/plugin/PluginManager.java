/* Stand-in for the Bukkit API (no registry here serves it): event dispatch by reflection, as a server does it. */
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Hands events to the listeners that plug-ins registered, and enables and disables plug-ins.
 */
public class PluginManager {
	private final List<RegisteredHandler> handlers = new ArrayList<>();

	/** Registers each @EventHandler method of the listener that takes one event. */
	public void registerEvents(Listener listener, JavaPlugin plugin) {
		// This stub registers for a disabled plug-in too, where Bukkit throws.
		for (Method method : listener.getClass().getMethods()) {
			EventHandler annotation = method.getAnnotation(EventHandler.class);
			if (annotation != null && method.getParameterTypes().length == 1
					&& Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
				handlers.add(new RegisteredHandler(plugin, listener, method, annotation.ignoreCancelled()));
			}
		}
	}

	/**
	 * Invokes every handler that takes this event, skipping the ignoreCancelled ones once it is
	 * cancelled; a handler's exception is logged, as a server does.
	 */
	public void callEvent(Event event) {
		// Handlers run in registration order, while Bukkit sorts them by priority first.
		for (RegisteredHandler handler : new ArrayList<>(handlers)) {
			if (!handler.method.getParameterTypes()[0].isInstance(event)) {
				continue;
			}
			if (handler.ignoreCancelled && event instanceof Cancellable && ((Cancellable) event).isCancelled()) {
				continue;
			}
			try {
				handler.method.invoke(handler.listener, event);
			} catch (InvocationTargetException e) {
				handler.plugin.getLogger().log(Level.SEVERE, "Could not pass event "
						+ event.getClass().getSimpleName() + " to " + handler.plugin.getName(), e.getCause());
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public void enablePlugin(JavaPlugin plugin) {
		if (!plugin.isEnabled()) {
			plugin.setEnabled(true);
			plugin.onEnable();
		}
	}

	/** Calls onDisable and drops the plug-in's listeners. */
	public void disablePlugin(JavaPlugin plugin) {
		if (plugin.isEnabled()) {
			plugin.setEnabled(false);
			plugin.onDisable();
			handlers.removeIf(handler -> handler.plugin == plugin);
		}
	}

	private static class RegisteredHandler {
		private final JavaPlugin plugin;
		private final Listener listener;
		private final Method method;
		private final boolean ignoreCancelled;

		RegisteredHandler(JavaPlugin plugin, Listener listener, Method method, boolean ignoreCancelled) {
			this.plugin = plugin;
			this.listener = listener;
			this.method = method;
			this.ignoreCancelled = ignoreCancelled;
		}
	}
}

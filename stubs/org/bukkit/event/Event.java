/* Stand-in for the Bukkit API (no registry here serves it): only the members that SignCart calls. */
package org.bukkit.event;

/**
 * Something that happened on the server, handed to the listeners' @EventHandler methods.
 */
public abstract class Event {
	/**
	 * Unlike Bukkit's Event, every event here carries a cancel flag.
	 */
	private boolean cancelled;

	/** Read by the server only for the events that are Cancellable. */
	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}

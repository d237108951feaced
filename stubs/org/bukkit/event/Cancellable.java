/* Stand-in for the Bukkit API (no registry here serves it): only the members that SignCart calls. */
package org.bukkit.event;

/**
 * An event that a listener may cancel, so that the server does not carry it out.
 */
public interface Cancellable {
	boolean isCancelled();

	void setCancelled(boolean cancel);
}

/* Stand-in for the Bukkit API (no registry here serves it): only the members that SignCart calls. */
package org.bukkit.event;

/**
 * Marks a class whose @EventHandler methods take events.
 */
public interface Listener {
}

/* Stand-in for the Bukkit API (no registry here serves it): only the members that SignCart calls. */
package org.bukkit.entity;

/**
 * The kinds of entity in the world.
 */
public enum EntityType {
	PLAYER, MINECART, MINECART_CHEST, MINECART_FURNACE, MINECART_TNT, MINECART_MOB_SPAWNER, MINECART_HOPPER
}

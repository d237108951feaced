/* Stand-in for the Bukkit API (no registry here serves it): only the members that SignCart calls. */
package org.bukkit.entity;

import org.bukkit.Location;

/**
 * An entity that carries a passenger.
 */
public class Vehicle extends Entity {
	public Vehicle(Location location, EntityType type) {
		super(location, type);
	}
}

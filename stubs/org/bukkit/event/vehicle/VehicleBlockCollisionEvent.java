/* Stand-in for the Bukkit API (no registry here serves it): only the members that SignCart calls. */
package org.bukkit.event.vehicle;

import org.bukkit.entity.Vehicle;

/**
 * A vehicle ran into a block.
 */
public class VehicleBlockCollisionEvent extends VehicleEvent {
	public VehicleBlockCollisionEvent(Vehicle vehicle) {
		super(vehicle);
	}
}

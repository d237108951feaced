/* Stand-in for the Bukkit API (no registry here serves it): only the members that SignCart calls. */
package org.bukkit.event.vehicle;

import org.bukkit.entity.Vehicle;

/**
 * A server tick for a vehicle.
 */
public class VehicleUpdateEvent extends VehicleEvent {
	public VehicleUpdateEvent(Vehicle vehicle) {
		super(vehicle);
	}
}

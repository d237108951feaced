/* Stand-in for the Bukkit API (no registry here serves it): only the members that SignCart calls. */
package org.bukkit.event.vehicle;

import org.bukkit.entity.Vehicle;
import org.bukkit.event.Cancellable;

/**
 * A vehicle is damaged: it breaks unless the event is cancelled.
 */
public class VehicleDamageEvent extends VehicleEvent implements Cancellable {
	public VehicleDamageEvent(Vehicle vehicle) {
		super(vehicle);
	}
}

package com.github.selnolio.signcart.listener;

import com.github.selnolio.signcart.Communications;
import com.github.selnolio.signcart.SignCart;
import com.github.selnolio.signcart.SignCartRider;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.vehicle.VehicleBlockCollisionEvent;

/**
 * Class handles when a players ride is over
 */
public class SignCartRideOverListener implements Listener {
	private SignCart plugin;
	
	/**
	 * Initialize this ride over listener
	 * @param signCart - the plugin instance
	 */
	public SignCartRideOverListener(SignCart signCart) {
		this.plugin = signCart;
	}
	
	@EventHandler(ignoreCancelled=true)
	public void vehicleCollideWithBlockEvent(VehicleBlockCollisionEvent event) {
		// Cart with a player riding it, otherwise it may be a riderless cart
		if(!event.getVehicle().isEmpty() && event.getVehicle().getPassenger() instanceof Player) {
			if(!isStopped(event.getVehicle())) {
				return;
			}
			Entity passenger = event.getVehicle().getPassenger();
			if(!(passenger instanceof Player)) {
				return;
			}
			Player player = (Player) passenger;
			SignCartRider rider = plugin.utils.getRegistered(player); // rider registered
			if(rider == null) {
				return;
			}
			Communications.sendMessage("end", player);
			rider.finish();
			this.plugin.remembered.remove(rider);
		}else {
			SignCartRider possible = plugin.utils.getRegistered(event.getVehicle());
			if(possible != null) { // must be a riderless cart
				possible.cleanup();
			}
		}
	}

	// Checks if the minecart has stopped moving
	private boolean isStopped(Vehicle vehicle) {
		// A speed below 0.1 counts as stopped
		if(vehicle.getVelocity().length() < 0.1) {
			return true;
		}
		
		return false;
	}
}

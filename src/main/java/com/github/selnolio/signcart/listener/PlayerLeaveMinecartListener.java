package com.github.selnolio.signcart.listener;

import com.github.selnolio.signcart.SignCart;
import com.github.selnolio.signcart.SignCartRider;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Minecart;
import org.bukkit.entity.Player;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.vehicle.VehicleDamageEvent;

public class PlayerLeaveMinecartListener implements Listener {
	private SignCart plugin;
	
	public PlayerLeaveMinecartListener(SignCart signCart) {
		plugin = signCart;
	}

	/*
	 * If they right click an empty cart that is a registered sign cart, clean up
	 * its ride if it still has one. Cancel event.
	 * 
	 * If they right click on a sign cart we created that *has* a passenger, then cancel
	 * the event (don't toss them out of the cart!!!)
	 */
	@EventHandler(ignoreCancelled = true)
	public void playerInteractEntityEvent(PlayerInteractEntityEvent event) {
		// A right click on an empty registered cart ends any leftover ride; on an occupied one it
		// is cancelled so the rider is not thrown out.
		Entity rightClicked = event.getRightClicked();
		if(rightClicked instanceof Minecart) {
			if(rightClicked.isEmpty()) {
				SignCartRider registered = plugin.utils.getRegistered(rightClicked);
				if(registered != null) {
					if(registered.hasRider()) {
						registered.cleanup();
						// The ride is dropped from the remembered set together with its cleanup.
						plugin.remembered.remove(registered);
					}
					event.setCancelled(true);
				}
			} else {
				SignCartRider registered = plugin.utils.getRegistered(rightClicked);
				if(registered != null) 
					event.setCancelled(true);
			}
		}
	}
	
	/*
	 * Registered sign carts can't be damaged
	 */
	@EventHandler(ignoreCancelled = true)
	public void damageVehicleEvent(VehicleDamageEvent event) {
		Vehicle vehicle = event.getVehicle();
		
		SignCartRider registered = plugin.utils.getRegistered(vehicle);
		if(registered != null) {
			event.setCancelled(true);
		}
	}
	
	/*
	 * If this player was riding one of our SignCartRiders, cleanup the ride
	 */
	@EventHandler(ignoreCancelled = true)
	public void playerQuitEvent(PlayerQuitEvent event) {
		Player player = event.getPlayer();
		
		SignCartRider rider = plugin.utils.getRegistered(player);
		if(rider == null)
			return;
		
		rider.cleanup();
	}
}

/*
 * Forgets each quitting player's entry in the command handler's inMemory store, so nothing held
 * for them outlives the session.
 */
package com.github.selnolio.signcart.listener;

import com.github.selnolio.signcart.SignCart;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class CleanupListener implements Listener {
	private SignCart plugin;
	
	public CleanupListener(SignCart signCart) {
		plugin = signCart;
	}

	@EventHandler(ignoreCancelled=true)
	public void playerQuit(PlayerQuitEvent event) {
		// The key is the Player object itself, and removing an absent player does nothing.
		plugin.commands.inMemory.remove(event.getPlayer());
	}
	
}

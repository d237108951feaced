package com.github.selnolio.signcart.listener;

import com.github.selnolio.signcart.Communications;
import com.github.selnolio.signcart.NamedString;
import com.github.selnolio.signcart.SignCart;
import com.github.selnolio.signcart.SignCartUtils;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;

/**
 * Listens for people interacting with signs and if it's a SignCart sign, charges them for a cart
 */
public class PlayerInteractListener implements Listener {

	private SignCart plugin;
	
	/**
	 * Initializes the listener
	 * @param signCart - the active instance of SignCart
	 */
	public PlayerInteractListener(SignCart signCart) {
		this.plugin = signCart;
	}
	
	@EventHandler(ignoreCancelled=true)
	public void onPlayerInteract(PlayerInteractEvent event) {
		SignCartUtils utils = this.plugin.utils;
		if(!event.hasBlock()) {
			return; // obviously not applicable
		}
		Block block = event.getClickedBlock();
		BlockState state = block.getState();
		if(!(state instanceof Sign)) {
			return; // not a sign
		}
		Sign sign = (Sign) state;
		if(!utils.isRegularSignCart(sign.getLines()) && !utils.isNoRider(sign.getLines())) {
			return; // also a sign, but not one for SignCart
		}
		if(!event.getPlayer().hasPermission("signcart.use")) {
			Communications.sendMessage("no-permission", event.getPlayer());
			return; // player doesn't have permission to punch the sign
		}
		if(!utils.canSpawnCart(event.getPlayer())) {
			return;
		}
		
		this.onSignCartInteractedWith(utils, sign, event);
	}

	private void onSignCartInteractedWith(SignCartUtils utils, Sign sign, PlayerInteractEvent event) {
		Player player = event.getPlayer();
		double cost = utils.getCost(sign, player.getName(), utils.getDefaultCost());
		if(!SignCart.econ.has(player.getName(), cost)) {
			Communications.sendMessage("not-enough-money", player, new NamedString("amount", cost));
			return; // can't afford
		}
		
		if(utils.isNoRider(sign.getLines())) {
			if(!player.hasPermission("signcart.useriderless")) {
				Communications.sendMessage("no-permission", player);
				return;
			}
			if(utils.getSurroundingRails(sign.getLocation()).isEmpty()) {
				utils.debugInfo(sign, player.getName(), "No nearby rails");
				return; // no rail to put a cart on, so nothing is sold
			}
			utils.handleMoney(sign, player, "paid-for-cart", cost);
			utils.spawnRiderlessCart(sign);
		}else {
			if(utils.getSurroundingRails(sign.getLocation()).isEmpty()) {
				utils.debugInfo(sign, player.getName(), "No nearby rails");
				return; // no rail to put a cart on, so nothing is sold
			}
			utils.handleMoney(sign, player, "paid-for-ride", cost);
			utils.spawnCart(sign, player);
		}
	}
	
}

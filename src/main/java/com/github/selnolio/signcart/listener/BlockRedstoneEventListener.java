package com.github.selnolio.signcart.listener;

import com.github.selnolio.signcart.SignCart;
import com.github.selnolio.signcart.SignCartRedstoneInfo;
import com.github.selnolio.signcart.SignCartUtils;

import java.util.List;

import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockRedstoneEvent;

/**
 * Class simply handles redstone events and spawns carts when needed
 */
public class BlockRedstoneEventListener implements Listener {
	private SignCart plugin;
	
	/**
	 * Initialize the listener
	 * @param signCart - the instance of SignCart
	 */
	public BlockRedstoneEventListener(SignCart signCart) {
		this.plugin = signCart;
	}
	
	@EventHandler(ignoreCancelled=true)
	public void blockRedstoneEvent(BlockRedstoneEvent event) {
		SignCartUtils utils = this.plugin.utils;
		// Only react when the power comes on, not when it changes or goes off
		if(event.getOldCurrent() != 0 || event.getNewCurrent() == 0) {
			return;
		}
		// Only react when the powered block itself is a sign
		Block block = event.getBlock();
		BlockState state = block.getState();
		if(!(state instanceof Sign)) {
			return;
		}
		Sign sign = (Sign) state;
		if((utils.isRegularSignCart(sign.getLines()) || utils.isNoRider(sign.getLines()))
				&& utils.getSurroundingRails(sign.getLocation()).isEmpty()) {
			utils.debugInfo(sign, "redstone", "No nearby rails");
			return; // no rail to put a cart on, so nothing is sold
		}
		
		if(utils.isRegularSignCart(sign.getLines())) {
			if(!utils.canSpawnCart(null)) {
				return;
			}
			SignCartRedstoneInfo scri = utils.parseRedstoneInfo(sign, true);
			if(scri == null) {
				return;
			}
			Player player = getPlayerNearby(sign.getWorld(), scri);
			if(player == null) {
				return;
			}
			utils.handleMoney(sign, player, "paid-for-ride", scri.cost);
			utils.spawnCart(sign, player);
		}else if(utils.isNoRider(sign.getLines())) {
			if(!utils.canSpawnCart(null)) {
				return;
			}
			SignCartRedstoneInfo scri = utils.parseRedstoneInfo(sign, false);
			if(scri == null) {
				double cost = utils.getCost(sign, "redstone", utils.getDefaultCost());
				if(cost <= 0) { // No player pays here, so only free carts are spawned
					utils.spawnRiderlessCart(sign);
				}
				return;
			}
			Player player = getPlayerNearby(sign.getWorld(), scri);
			if(player == null) {
				return;
			}
			utils.handleMoney(sign, player, "paid-for-cart", scri.cost);
			utils.spawnRiderlessCart(sign);
		}
	}
	
	/**
	 * Gets the nearest player with enough money to pay for the cart
	 * @param w - the world to search
	 * @param scri - The redstone information
	 * @return Player if there is someone within the radius that can pay for this, otherwise null
	 */
	private Player getPlayerNearby(World w, SignCartRedstoneInfo scri) {
		List<LivingEntity> entities = w.getLivingEntities();
		
		// Track the nearest player by squared distance, so no sqrt is needed
		Player shortest = null;
		double distance = Double.MAX_VALUE;
		
		for(LivingEntity le : entities) {
			if(!(le instanceof Player)) {
				continue;
			}
			Player player = (Player) le;
			if(!SignCart.econ.has(player.getName(), scri.cost)) {
				continue;
			}
			double playerDistance = le.getLocation().distanceSquared(scri.getLocation());
			
			if(playerDistance < distance) {
				shortest = player;
				distance = playerDistance;
			}
		}
		
		return distance <= (scri.radius * scri.radius) ? shortest : null;
	}
}

package com.github.selnolio.signcart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Minecart;
import org.bukkit.entity.Player;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.vehicle.VehicleBlockCollisionEvent;
import org.bukkit.event.vehicle.VehicleDamageEvent;
import org.bukkit.event.vehicle.VehicleExitEvent;
import org.bukkit.util.Vector;

/**
 * Handles sign creation, paid rides started by clicking or by redstone, and the rider's cart until
 * it collides or the player quits.
 */
public class SignEventsListener implements Listener{
	private SignCart mod;
	/**
	 * List of players currently in a ride. If this list contains a player, vehicle damage
	 * events they cause on minecarts will be canceled (no punching!).
	 */
	private List<Player> inRide;
	/**
	 * List of minecarts which the player at inRide at a given index is related to -
	 * rather than storing these on the player and incurring a lot of overhead from
	 * searching through minecarts in the world
	 */
	private List<Minecart> relatedMinecarts;
	
	
	public SignEventsListener(SignCart mod) {
		this.mod = mod;
		inRide = Collections.synchronizedList(new ArrayList<Player>());
		// Must stay index-aligned with inRide: entry i is the cart of player i, so both lists are
		// always added to and removed from together.
		relatedMinecarts = new ArrayList<Minecart>();
	}
	
	@EventHandler(ignoreCancelled=true)
	public void signChanged(SignChangeEvent event) {
		String l1 = event.getLine(0);
		
		if(mod.isPlaceMinecartLine(l1)) {
			if(!event.getPlayer().hasPermission("signcart.place")) {
				mod.logOnFailMessage(event.getPlayer());
				event.setCancelled(true);
				return;
			}
			
			// Fills lines 2 to 4 of a new SignCart sign; line 2 is the price that a click later
			// charges.
			event.setLine(1, "$" + Integer.toString(mod.getDefaultCost()));
			event.setLine(2, "===========");
			event.setLine(3, ChatColor.YELLOW + "Punch to Ride");
			
			event.getPlayer().sendMessage(mod.getOnSucceedMessage());
		}
	}
	
	@EventHandler(ignoreCancelled=true)
	public void playerInteract(PlayerInteractEvent event) {
		// Get the clicked block.
        if (!event.hasBlock())
            return;

        Block b = event.getClickedBlock();
        
        if(b == null) {
        	return;
        }
        
        BlockState state = b.getState();
        
        if(!(state instanceof Sign)) {
        	return;
        }
        
        Sign sign = (Sign) state;
        String l1 = sign.getLine(0);
        
        if(!mod.isPlaceMinecartLine(l1)) {
        	return;
        }
        
        if(inRide.contains(event.getPlayer())) {
        	return;
        }
        
        String l2 = sign.getLine(1);
        if(l2 == null || l2.length() < 2) {
        	return;
        }
        
        int val;
        try {
        	// Only a whole "$<n>" price works for clicks; a sign rewritten by /signcart set fails
        	// here because line 3 holds redstone data instead.
        	val = Integer.valueOf(l2.substring(1));
        }catch(NumberFormatException ex) {
        	return;
        }
        
        if(val < 0) {
        	return;
        }
        
        // Checks the balance before the charge message and the withdrawal, so a player who cannot
        // pay is never charged.
        if(!SignCart.econ.has(event.getPlayer().getName(), val)) {
        	event.getPlayer().sendMessage("You don't have enough money.");
        	return;
        }
        
        if(!beginRide(event.getPlayer(), sign, (org.bukkit.material.Sign) sign.getData())) {
        	return;
        }
        
        event.getPlayer().sendMessage("[Money] You've spent " + val + " " + SignCart.econ.currencyNamePlural().toLowerCase() + " on a ride");
        SignCart.econ.withdrawPlayer(event.getPlayer().getName(), val);
	}
	
	@EventHandler(ignoreCancelled=true)
	public void redstoneEvent(BlockRedstoneEvent event) {
		// Only the moment the power comes on sells a ride
		if(event.getOldCurrent() != 0 || event.getNewCurrent() == 0) {
			return;
		}
		Block b = event.getBlock();
		
		if(!(b.getState() instanceof Sign)) {
			return;
		}
		
		Sign signBlock = (Sign) b.getState();
		String l1 = signBlock.getLine(0);
		
		if(!mod.isPlaceMinecartLine(l1)) {
			return;
		}
		
		// Lines 2 to 4 must hold the price, radius and coordinates written by
		// SignRedstoneInfo.set.
		SignRedstoneInfo check = getLocation(signBlock);
		
		if (check == null) {
			mod.getLogger().info("Could not find redstone info on sign at " + signBlock.getX() + ", " + signBlock.getY() + ", " + signBlock.getZ());
			return;
		}
		
		World world = b.getWorld();
		List<Entity> entities = world.getEntities();
		for(Entity ent : entities) {
			if(! (ent instanceof Player)) {
				continue;
			}
			
			Player player = (Player) ent;
			
			// Only players within the radius of the stored point who are not already riding can
			// buy a ride.
			if(player.getLocation().distance(check) <= check.getRadius() && !inRide.contains(player)) {
				if(!SignCart.econ.has(player.getName(), check.getPrice())) {
		        	player.sendMessage("[Money] <-- You don't have enough");
		        	continue;
		        }
              
		        if(!beginRide(player, signBlock, (org.bukkit.material.Sign) signBlock.getData())) {
		        	return;
		        }
		        
		        player.sendMessage("[Money] You bought a ride for " + check.getPrice() + " " + SignCart.econ.currencyNamePlural().toLowerCase());
		        SignCart.econ.withdrawPlayer(player.getName(), check.getPrice());
		        // Returns after the first paying player, so one redstone pulse starts at most one
		        // ride.
		        return;
			}
		}
	}
	
	@EventHandler(ignoreCancelled=true)
	public void damageVehicle(VehicleDamageEvent event) {
		if(event.getAttacker() == null || !(event.getAttacker() instanceof Player)) {
			return;
		}
		
		if(event.getVehicle() == null || !(event.getVehicle() instanceof Minecart)) {
			return;
		}
		
		Player damager = (Player) event.getAttacker();
		if(inRide.contains(damager)) {
			event.setCancelled(true);
		}
	}
	
	/**
	 * Prevents players from leaving their minecart in the ride
	 */
	@EventHandler(ignoreCancelled=true)
	public void leaveVehiclePossible(PlayerInteractEntityEvent event) {
		// Right-clicking an entity that carries a passenger is taken as an attempt to leave or
		// swap carts.
		if(event.getRightClicked().getPassenger() == null)
			return; // Only relevant if going to be leaving vehicle
		
		Player player = event.getPlayer();
		
		int tmp = inRide.indexOf(player);
		boolean inTheRide = tmp >= 0;
		
		if(inTheRide)
			event.setCancelled(true);
	}
	
	/**
	 * Ends the ride once the cart collides with a block
	 */
	@EventHandler(ignoreCancelled=true)
	public void vehicleBlockCollision(VehicleBlockCollisionEvent event) {
		if(event.getVehicle().isEmpty())
			return;
		
		Entity passenger = event.getVehicle().getPassenger();
		
		if(!(passenger instanceof Player)) {
			return;
		}
		
		Player player = (Player) passenger;
		
		int ind = inRide.indexOf(player);
		if(ind < 0) {
			return;
		}
		player.sendMessage("Have a nice day");
		
		// Removes by the same index from both lists to keep them aligned.
		inRide.remove(ind);
		relatedMinecarts.remove(ind);
		
		Vehicle vehicle = event.getVehicle();
		vehicle.eject();
		vehicle.remove();
	}
	
	/**
	 * Ends the ride once the rider gets out of the cart
	 */
	@EventHandler(ignoreCancelled=true)
	public void vehicleExit(VehicleExitEvent event) {
		int ind = inRide.indexOf(event.getExited());
		if(ind < 0) {
			return;
		}
		
		inRide.remove(ind);
		relatedMinecarts.remove(ind);
		event.getVehicle().remove();
	}
	
	/**
	 * Destroy the player's minecart if the player leaves the server
	 */
	@EventHandler(ignoreCancelled=true)
	public void playerDisconnect(PlayerQuitEvent event) {
		Player player = event.getPlayer();
		int indO = inRide.indexOf(player);
		if(indO >= 0) {
			Minecart cart = relatedMinecarts.get(indO);
			mod.getLogger().info(player.getName() + " left while in a cart; removing");
			cart.eject();
			cart.remove();
			// Removes both by object, which does nothing when getting out of the cart above
			// already ended the ride.
			inRide.remove(player);
			relatedMinecarts.remove(cart);
		}
		
		mod.remembered.remove(player);
	}
	
	/**
	 * @return false if the sign faces no basic direction or has no rail near it
	 */
	private boolean beginRide(Player player, Sign blockSign, org.bukkit.material.Sign sign) {
		BlockFace facing = sign.getFacing();
		
		// Only signs facing one of the four compass directions give a usable axis for the cart's
		// push.
		if(!(facing == BlockFace.SOUTH || facing == BlockFace.WEST || facing == BlockFace.EAST || facing == BlockFace.NORTH)) {
			// Not a valid placement of a sign to start a ride
			mod.getLogger().severe("A sign is invalidly placed at " + blockSign.getLocation().toString());
			mod.getLogger().severe("It isn't a basic direction (North, West, South or East)");
			return false;
		}
		
		// Put minecart behind the sign if there's a rail there,
		// otherwise below it, otherwise above it
		Block behind = blockSign.getWorld().getBlockAt(
				blockSign.getX() - facing.getModX(), 
				blockSign.getY() - facing.getModY(),
				blockSign.getZ() - facing.getModZ());
		
		// Tries behind the sign first, then one block below, then two blocks above; if all fail,
		// no cart spawns.
		if(!isRail(behind)) {
			behind = blockSign.getWorld().getBlockAt(blockSign.getX(), blockSign.getY() - 1, blockSign.getZ());
			if(!isRail(behind)) {
				behind = blockSign.getWorld().getBlockAt(blockSign.getX(), blockSign.getY() + 2, blockSign.getZ());
				if(!isRail(behind)) {
					mod.getLogger().severe("A sign is invalidly placed at " + blockSign.getLocation().toString());
					mod.getLogger().severe("The material above/behind/below the sign is not a rail");
					return false;
				}
			}
		}
		
		player.sendMessage(mod.getConfig().getString("signcart.startmessage"));
		
		World world = blockSign.getWorld();
		Minecart cart = (Minecart) world.spawnEntity(behind.getLocation(), EntityType.MINECART);
		cart.setPassenger(player);
		
		applyVelocity(player, blockSign, facing, cart);
		
		// Recorded after spawning so the player's index in inRide matches the cart's index in
		// relatedMinecarts.
		inRide.add(player);
		relatedMinecarts.add(cart);
		return true;
	}
	
	private void applyVelocity(Player player, Sign sign, BlockFace facing, Minecart cart) {
		String line1 = sign.getLine(0);
		
		// So I don't have to search both spectrums of each pole.
		boolean zAxis = facing.getModX() == 0;
		boolean reverseDir = (facing == BlockFace.WEST || facing == BlockFace.SOUTH);
		
		Vector v = cart.getVelocity();
		
		// An arrow at the end of line 1 picks the direction relative to the sign's facing; with no
		// arrow the cart keeps its spawn velocity.
		if(line1.endsWith("->")) {
			if(zAxis) {
				if(reverseDir) {
					v.setX(1);
				}else {
					v.setX(-1);
				}
			}else {
				if(reverseDir) {
					v.setZ(1);
				}else {
					v.setZ(-1);
				}
			}
		}else if(line1.endsWith("<-")) {
			if(zAxis) {
				if(reverseDir) {
					v.setX(-1);
				}else {
					v.setX(1);
				}
			}else {
				if(reverseDir) {
					v.setZ(-1);
				}else {
					v.setZ(1);
				}
			}
		}
		
		cart.setVelocity(v);
	}
	
	/**
	 * Only plain, powered and detector rails count as a place to spawn a cart.
	 */
	private boolean isRail(Block behind) {
		if(behind.getType() == Material.RAILS || behind.getType() == Material.POWERED_RAIL ||
				behind.getType() == Material.DETECTOR_RAIL) {
			return true;
		}
		
		return false;
	}

	/**
	 * Gets the location of the sign, or null if the location data on
	 * the sign is invalid
	 * @param sign the sign
	 * @return the information stored on the sign
	 */
	private SignRedstoneInfo getLocation(Sign sign) {
		String line2 = sign.getLine(1);
		String line3 = sign.getLine(2);
		String line4 = sign.getLine(3);
		
		if(line2 == null || line3 == null || line4 == null) {
			return null;
		}
		
		// Line 3 needs at least "r; x" and line 4 at least "y z", so shorter lines cannot hold the
		// data.
		if(line2.length() < 2 || line3.length() < 3 || line4.length() < 3) {
			return null;
		}
		
		// The split separators must match exactly what SignRedstoneInfo.set writes: "; " on line 3
		// and " " on line 4.
		String[] l3Split = line3.split("; ");
		String[] l4Split = line4.split(" ");
		
		if(l3Split.length != 2 || l4Split.length != 2) {
			return null;
		}
		
		String priceStr = line2;
		String radString = l3Split[0];
		String xString = l3Split[1];
		String yString = l4Split[0];
		String zString = l4Split[1];
		
		int price = -1;
		int radius = -1;
		int x = -1;
		int y = -1;
		int z = -1;
		try {
			price = Integer.valueOf(priceStr.substring(1));
			radius = Integer.valueOf(radString);
			x = Integer.valueOf(xString);
			y = Integer.valueOf(yString);
			z = Integer.valueOf(zString);
		}catch(NumberFormatException ex) {
			mod.getLogger().warning("Sign misplaced at " + sign.getX() + ", " + sign.getY() + ", " + sign.getZ() + ": " + ex.getMessage());
			return null;
		}
		
		// The radius is not checked, so a negative radius is accepted but then never matches any
		// player.
		if(price < 0) {
			return null;
		}
		
		SignRedstoneInfo res = new SignRedstoneInfo(sign.getWorld(), x, y, z, price, radius);
		return res;
	}
}

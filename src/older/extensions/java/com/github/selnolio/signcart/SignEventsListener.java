/*
 * Sells minecart rides from signs through Bukkit events. Writing a ride sign fills in its price
 * and prompt. Punching it, or powering it with redstone, charges the player through the economy,
 * spawns a minecart on a nearby rail and launches it. Every ride is recorded in the shared inRide
 * list, which stops repeat purchases, cart damage and right-clicks by riders, and is emptied when
 * the cart stops against a block, the rider exits or the rider quits. An extension sign next to a
 * ride sign names up to three players who split each fare.
 */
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

public class SignEventsListener implements Listener {
	private SignCart mod;
	/**
	 * One entry per current rider, added by beginRide. Lookups build a fresh PlayerSignCartInfo
	 * for the player and rely on its equals to find the stored entry. Each single call on the
	 * synchronized list is locked, but pairs such as indexOf followed by remove are not locked
	 * together.
	 */
	private List<PlayerSignCartInfo> inRide;
	
	public SignEventsListener(SignCart mod) {
		this.mod = mod;
		this.inRide = Collections.synchronizedList(new ArrayList<PlayerSignCartInfo>());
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
			
			event.setLine(1, "$"+Integer.toString(mod.getDefaultCost()));
			event.setLine(2, "===========");
			event.setLine(3, ChatColor.YELLOW+"Punch to Ride");
			
			event.getPlayer().sendMessage(mod.getOnSucceedMessage());
		} else if(mod.isMinecartExt(l1)) {
			if(!event.getPlayer().hasPermission("signcart.ext.place")) {
				mod.logOnFailMessage(event.getPlayer());
				event.setCancelled(true);
				return;
			}
			// getSigncart compares the config value against the lowercased first line, so only a
			// lowercase config value can match.
			Sign surrounding = getSigncart((Sign) event.getBlock().getState(),
					mod.getConfig().getString("signcart.line1"));
			if(surrounding == null) {
				event.getPlayer().sendMessage(ChatColor.RED + "[SignCart] There are no nearby signcarts!");
				event.setCancelled(true);
				return;
			}
			Sign nearbyExt = getSigncart(surrounding, mod.getConfig().getString("signcart.ext.line1"));
			if(nearbyExt != null) {
				event.getPlayer().sendMessage(ChatColor.RED+"[SignCart] There is already an extension for that!");
				event.setCancelled(true);
				return;
			}
			event.setLine(1, event.getPlayer().getName());
		}
	}
	
	@EventHandler(ignoreCancelled=true)
	public void playerInteract(PlayerInteractEvent event) {
		if(!event.hasBlock()) {
			return;
		}
		Block b = event.getClickedBlock();
		
		if(b == null) {
			return;
		}
		BlockState state = b.getState();
		if(state instanceof Sign) {
			Sign sign = (Sign) state;
			String l1 = sign.getLine(0);
			if(!mod.isPlaceMinecartLine(l1)) {
				return;
			}
			// A player who is already riding cannot buy a second ride.
			if(inRide.contains(new PlayerSignCartInfo(event.getPlayer()))) {
				return;
			}
			
			String l2 = sign.getLine(1);
			int val = Integer.valueOf(l2.substring(1));
			if(!SignCart.econ.has(event.getPlayer().getName(), val)) {
				event.getPlayer().sendMessage("You don't have enough money.");
				return;
			}
			// Money is withdrawn only after beginRide succeeds, so a sign with no rail or a bad
			// facing costs the player nothing.
			if(!beginRide(event.getPlayer(), sign, (org.bukkit.material.Sign) sign.getData())) {
				return;
			}
			event.getPlayer().sendMessage("[Money] You've spent " + val + " " + SignCart.econ.currencyNamePlural().toLowerCase() + " on a ride");
			SignCart.econ.withdrawPlayer(event.getPlayer().getName(), val);
			
			handleExt(event.getPlayer(), val, sign);
		}
	}
	
	private void handleExt(Player player, int val, Sign sign) {
		Sign ext = getSigncart(sign,
				mod.getConfig().getString("signcart.ext.line1"));
		if(ext != null) {
			
			List<String> plNames = new ArrayList<String>();
			if(!ext.getLine(1).isEmpty()) {
				plNames.add(ext.getLine(1));
			}
			if(!ext.getLine(2).isEmpty()) {
				plNames.add(ext.getLine(2));
			}
			if(!ext.getLine(3).isEmpty()) {
				plNames.add(ext.getLine(3));
			}
			// For example, a fare of 10 with two names gives 5.0 each, after SignCart.round.
			double split = SignCart.round((double) val / plNames.size());
			mod.getLogger().info("Testing: " + split);
			String msg = null;
			// A fare of 0 gives a split of 0, which sends the "for free" message and makes no
			// deposit.
			if(split > 0) {
				msg = "[Money] " + player.getDisplayName() + " paid you "+split+" " + SignCart.econ.currencyNamePlural().toLowerCase() + " to go on a ride." ;
			} else {
				msg = "[SignCart] " + player.getDisplayName() + " went on your ride, for free!";
			}
			for(String nm : plNames) {
				Player playerTmp = mod.getServer().getPlayerExact(nm);
				if(playerTmp != null) {
					playerTmp.sendMessage(msg);
				}
				
				if(split > 0) {
					SignCart.econ.depositPlayer(nm, split);
				}
			}
		}
	}
	
	@EventHandler(ignoreCancelled=true)
	public void redstoneEvent(BlockRedstoneEvent event){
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
		// Reads the sign's lines into a centre point, a radius and a price. The returned object
		// also serves as the location that player distances are measured from.
		SignRedstoneInfo check = getLocation(mod, signBlock);
		if(check == null) {
			mod.getLogger().info("Could not find redstone info on sign at " + signBlock.getX() + ", " + signBlock.getY() + ", " + signBlock.getZ());
			return;
		}
		
		World world = b.getWorld();
		List<Entity> entities = world.getEntities();
		
		// The first player in the world's entity list who is in range, not riding and able to pay
		// gets the ride. Every exit from this branch is a return, so each power-up sells at most
		// one ride.
		for(Entity ent : entities) {
			if(!(ent instanceof Player)) {
				continue;
			}
			Player pl = (Player) ent;
			PlayerSignCartInfo psci = new PlayerSignCartInfo(pl);
			if(psci.player.getLocation().distance(check) <= check.getRadius()) {
				if(inRide.contains(psci)) { 
					continue;
				}
				if(!(SignCart.econ.has(psci.player.getName(), check.getPrice()))) {
					psci.player.sendMessage("[Money] <-- You don't have enough");
					continue;
				}
				
				// A failed launch ends the whole handler, so no other nearby player is tried.
				if(!beginRide(psci.player, signBlock, (org.bukkit.material.Sign) signBlock.getData())) {
					return;
				}
				psci.player.sendMessage("[Money] You bought a ride for " + check.getPrice() + " " + SignCart.econ.currencyNamePlural().toLowerCase());
				handleExt(pl, check.getPrice(), signBlock);
				SignCart.econ.withdrawPlayer(psci.player.getName(), check.getPrice());
				return;
			}
		}
	}
	
	/**
	 * Riders cannot damage any minecart, which keeps them from breaking their own cart during the
	 * ride.
	 */
	@EventHandler(ignoreCancelled=true)
	public void damageVehicle(VehicleDamageEvent event) {
		if(event.getAttacker() == null || !(event.getAttacker() instanceof Player)) {
			return;
		}
		
		if(event.getVehicle() == null
				|| !(event.getVehicle() instanceof Minecart)) {
			return;
		}
		
		Player damager = (Player) event.getAttacker();
		
		if(inRide.contains(new PlayerSignCartInfo(damager))) {
			event.setCancelled(true);
		}
	}
	
	/**
	 * While riding, right-clicks on any entity that carries a passenger are cancelled, including
	 * the rider's own cart.
	 */
	@EventHandler(ignoreCancelled=true)
	public void leaveVehiclePossible(PlayerInteractEntityEvent event) {
		if(event.getRightClicked().getPassenger() == null) {
			return;
		}
		
		Player player = event.getPlayer();
		
		int tmp = inRide.indexOf(new PlayerSignCartInfo(player));
		boolean inTheRide = tmp >= 0;

		if(inTheRide) {
			event.setCancelled(true);
		}
	}
	
	/**
	 * Ends a ride when the cart strikes a block while nearly stopped.
	 */
	@EventHandler(ignoreCancelled=true)
	public void vehicleBlockCollision(VehicleBlockCollisionEvent event) {
		if(event.getVehicle().isEmpty()) {
			return;
		}
		if(!isStraight(event.getVehicle())) {
			return;
		}
		Entity passenger = event.getVehicle().getPassenger();
		if(!( passenger instanceof Player)) {
			return;
		}
		PlayerSignCartInfo psci = new PlayerSignCartInfo((Player) passenger);
		int ind = inRide.indexOf(psci);
		if(ind < 0) {
			return;
		}
		psci.player.sendMessage("Have a nice day");
		// The entry is removed before eject, so any exit handling that eject triggers finds
		// nothing left to remove.
		inRide.remove(ind);

		Vehicle vehicle = event.getVehicle();
		vehicle.eject();
		vehicle.remove();
	}
	
	@EventHandler(ignoreCancelled=true)
	public void vehicleExit(VehicleExitEvent event) {
		// Getting out ends the ride, as stopping against a block does
		if(event.getExited() instanceof Player
				&& inRide.remove(new PlayerSignCartInfo((Player) event.getExited()))) {
			event.getVehicle().remove();
		}
	}
	
	/**
	 * Velocity is in blocks per tick. For example, (0.05, 0, 0) has length 0.05, which is below
	 * 0.1, so the cart counts as stopped.
	 */
	private boolean isStraight(Vehicle vehicle) {
		Vector speed = vehicle.getVelocity();
		double len = speed.length();
		if(len < 0.1) {
			return true;
		}
		return false;
	}
	
	@EventHandler(ignoreCancelled=true)
	public void playerDisconnect(PlayerQuitEvent event) {
		Player player = event.getPlayer();
		PlayerSignCartInfo psci = new PlayerSignCartInfo(player);
		int index = inRide.indexOf(psci);
		if(index >= 0) {
			// The stored entry is fetched in place of the probe because only the stored one holds
			// the cart and the start location.
			psci = inRide.get(index);
			Minecart cart = psci.minecart;
			mod.getLogger().info(player.getName() + " left while in a cart; removing and tping player to start");
			cart.eject();
			cart.remove();
			psci.tpToStart();
			inRide.remove(psci);
		}
		// Runs for every player who quits, riding or not.
		mod.remembered.remove(player);
	}
	
	/**
	 * Puts the given player in a new minecart on the rail next to the given sign
	 * and sends it off in the direction the sign points
	 * @return false if the sign faces no basic direction or has no rail near it
	 */
	private boolean beginRide(Player player, Sign blockSign, org.bukkit.material.Sign sign) {
		BlockFace facing = sign.getFacing();
				
		if(!(facing == BlockFace.SOUTH || facing == BlockFace.WEST
				|| facing == BlockFace.EAST || facing == BlockFace.NORTH)) {
			mod.getLogger().severe("A sign is invalidly placed at " + blockSign.getLocation().toString());
			mod.getLogger().severe("It isn't a basic direction (North, West, South or East)");
			return false;
		}
		
		// the material behind the sign
		Block behind = blockSign.getWorld().getBlockAt(
				blockSign.getX() - facing.getModX(),
				blockSign.getY() - facing.getModY(),
				blockSign.getZ() - facing.getModZ());
		
		// check behind
		if(!isRail(behind)) {
			// check below
			behind = blockSign.getWorld().getBlockAt(blockSign.getX(),
					blockSign.getY() - 1,
					blockSign.getZ());
			if(!isRail(behind)) {
				// check above
				behind = blockSign.getWorld().getBlockAt(blockSign.getX(),
						blockSign.getY() + 2,
						blockSign.getZ());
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
		// The player is seated before the velocity is set, so the push applies to the occupied
		// cart.
		cart.setPassenger(player);

		applyVelocity(player, blockSign, facing, cart);
		
		// The location is taken after the player is seated and is cloned, so later movement does
		// not change the stored start.
		inRide.add(new PlayerSignCartInfo(player, cart, player.getLocation().clone()));
		return true;
	}

	private void applyVelocity(Player player, Sign sign, BlockFace facing, Minecart cart) {
		String line1 = sign.getLine(0);
		
		// A NORTH or SOUTH facing has modX 0, and then the push runs along X, across the facing.
		// An EAST or WEST facing pushes along Z.
		boolean zAxis = facing.getModX() == 0;
		boolean reverseDir = facing == BlockFace.WEST || facing == BlockFace.SOUTH;
		Vector v = cart.getVelocity();
		final int vel = 10;
		
		// For example, NORTH with "->" sets x to -10, and SOUTH with "->" sets x to +10. A first
		// line ending in neither arrow leaves the spawned cart's velocity unchanged.
		if(line1.endsWith("->")) {
			// Going in the forward direction
			if(zAxis) {
				if(reverseDir) {
					v.setX(vel);
				} else {
					v.setX(-vel);
				}
			} else {
				if(reverseDir) {
					v.setZ(vel);
				} else {
					v.setZ(-vel);
				}
			}
		} else if(line1.endsWith("<-")) {
			// Going in reverse direction
			if(zAxis) {
				if(reverseDir) {
					v.setX(-vel);
				} else {
					v.setX(vel);
				}
			} else {
				if(reverseDir) {
					v.setZ(-vel);
				} else {
					v.setZ(vel);
				}
			}
		}
		
		cart.setVelocity(v);
	}

	private boolean isRail(Block behind) {
		// Only plain, powered and detector rails count as rails.
		if(behind.getType() == Material.RAILS
				|| behind.getType() == Material.POWERED_RAIL
				|| behind.getType() == Material.DETECTOR_RAIL) {
			return true;
		}
		return false;
	}
	
	/**
	 * 
	 * @param mod        the plugin
	 * @param sign       the sign
	 * @return null if invalid sign; a redstone info otherwise
	 */
	public static SignRedstoneInfo getLocation(SignCart mod, Sign sign) {
		String line2 = sign.getLine(1);
		String line3 = sign.getLine(2);
		String line4 = sign.getLine(3);
		
		if(line3.length() < 3 || line4.length() < 3) {
			return null;
		}
		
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
		
		int price = -1, radius = -1, x = -1, y = -1, z = -1;
		try {
			price = Integer.valueOf(priceStr.substring(1));
			radius = Integer.valueOf(radString);
			x = Integer.valueOf(xString);
			y = Integer.valueOf(yString);
			z = Integer.valueOf(zString);
		} catch(NumberFormatException ex) {
			mod.getLogger().warning("Sign misplaced at " + sign.getX() + ", " + sign.getY() + ", " + sign.getZ() + ": " + ex.getMessage());
			return null;
		}
		
		SignRedstoneInfo res = new SignRedstoneInfo(sign.getWorld(), x, y, z, price, radius);
		return res;
	}
	
	/**
	 * Checks the six face neighbours in the order +x, -x, +y, -y, +z, -z, and returns the first
	 * match or null.
	 */
	public Sign getSigncart(Sign other,
			String line1) {
		World w = other.getWorld();
		int x = other.getX(), y = other.getY(), z = other.getZ();
		
		Sign tmp;
		if((tmp = getSignExt(w, x+1, y, z, line1)) != null) {
			return tmp;
		} else if((tmp = getSignExt(w, x-1, y, z, line1)) != null) {
			return tmp;
		} else if((tmp = getSignExt(w, x, y+1, z, line1)) != null) {
			return tmp;
		} else if((tmp = getSignExt(w, x, y-1, z, line1)) != null) {
			return tmp;
		} else if((tmp = getSignExt(w, x, y, z+1, line1)) != null) {
			return tmp;
		} else if((tmp = getSignExt(w, x, y, z-1, line1)) != null) {
			return tmp;
		}
		return null;
	}

	private Sign getSignExt(World w, int x, int y, int z, String line1) {
		Block b = w.getBlockAt(x, y, z);
		BlockState bs = b.getState();
		if(bs instanceof Sign) {
			Sign res = (Sign) bs;
			// This is a prefix match against the lowercased first line, so a line such as
			// "[SignCart] ->" can match a lowercase key like "[signcart]".
			if(res.getLine(0).toLowerCase().startsWith(line1)) {
				return res;
			}
		}
		
		return null;
	}
}

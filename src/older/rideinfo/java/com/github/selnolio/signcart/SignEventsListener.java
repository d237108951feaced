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
 * This class handles all events we care about in SignCart. It keeps the mod instance
 * and the list of players currently riding.
 */
public class SignEventsListener implements Listener{
	/**
	 * The mod instance that we're going to handle the events for.
	 */
	private SignCart mod;
	
	/**
	 * Players currently riding a cart started by this plugin, together
	 * with their cart and start location.
	 */
	private List<PlayerSignCartInfo> inRide;
	
	/**
	 * Constructs this listener with the given mod instance
	 * @param mod mod instance
	 */
	public SignEventsListener(SignCart mod) {
		this.mod = mod;
		// Event handlers and the quit handler read and change this list, so every single call on
		// it is synchronized. Lookups build a PlayerSignCartInfo from the player alone, so
		// contains, indexOf and remove depend on its equality matching on the player.
		inRide = Collections.synchronizedList(new ArrayList<PlayerSignCartInfo>());
	}
	
	/**
	 * Alert the player if they place an incorrect sign or
	 * tell them how they'll continue
	 */
	@EventHandler(ignoreCancelled = true)
	public void signChanged(SignChangeEvent event) {
		String l1 = event.getLine(0);
		if(mod.isPlaceMinecartLine(l1)) {
			
			if(!event.getPlayer().hasPermission("signcart.place")) {
				// Inform user they cannot drop the custom sign
				mod.logOnFailMessage(event.getPlayer());
				event.setCancelled(true);
				return;
			}
			
			event.setLine(1, "$"+mod.getDefaultCost());
			event.setLine(2, "===========");
			event.setLine(3, ChatColor.YELLOW + "Punch to Ride");
			
			event.getPlayer().sendMessage(mod.getOnSucceedMessage());
		}
	}
	
	/**
	 * If the player clicks a sign with the given first line, then
	 * they pay the price on the sign and get a ride
	 */
	@EventHandler(ignoreCancelled = true)
	public void playerInteract(PlayerInteractEvent event){
		
		if(!event.hasBlock())
			return;
		
		Block b = event.getClickedBlock();
		
		if(b == null)
			return;
		
		BlockState state = b.getState();
		
		if(state instanceof Sign){
			Sign sign = (Sign)state;
			String l1 = sign.getLine(0);
			if(!mod.isPlaceMinecartLine(l1))
				return;
			
			if(inRide.contains(new PlayerSignCartInfo(event.getPlayer())))
				return;
						
			String l2 = sign.getLine(1);
			int val;
			try{
				// Like the sign text set in signChanged, line 2 is "$" plus the cost. substring(1)
				// skips that first character, so "$12" gives 12, and a blank line lands in the
				// IndexOutOfBoundsException branch.
				val = Integer.valueOf(l2.substring(1));
			}catch(NumberFormatException ex){
				mod.getLogger().warning("Sign misplaced at " + sign.getX() + ", " + sign.getY() + ", " + sign.getZ() + ": " + ex.getMessage());
				return;
			}catch(IndexOutOfBoundsException ex){
				mod.getLogger().warning("Sign misplaced at " + sign.getX() + ", " + sign.getY() + ", " + sign.getZ() + ": no price");
				return;
			}
			if(val < 0){
				mod.getLogger().warning("Sign misplaced at " + sign.getX() + ", " + sign.getY() + ", " + sign.getZ() + ": negative price");
				return;
			}
			// The balance check and the charge are keyed by player name, not by the Player object.
			// The charge comes after beginRide has started the ride, so a sign with a bad facing
			// or no rail takes no money.
			if(!SignCart.econ.has(event.getPlayer().getName(), val)) {
				event.getPlayer().sendMessage("You don't have enough money.");
				return;
			}
			
			if(!beginRide(event.getPlayer(), sign, (org.bukkit.material.Sign)sign.getData()))
				return;
			
			event.getPlayer().sendMessage("[Money] You've spent " + val + " " + SignCart.econ.currencyNamePlural().toLowerCase() + " on a ride");
			SignCart.econ.withdrawPlayer(event.getPlayer().getName(), val);
		}
	}
	
	/**
	 * Fires when a signcart sign is switched on by redstone. The first player
	 * not already riding within the radius of the location on the sign pays
	 * the price on the sign and gets a ride.
	 */
	@EventHandler(ignoreCancelled = true)
	public void redstoneEvent(BlockRedstoneEvent event){
		// Only the moment the power comes on sells a ride
		if(event.getOldCurrent() != 0 || event.getNewCurrent() == 0)
			return;
		Block b = event.getBlock();
		if( !(b.getState() instanceof Sign) )
			return;
		
		Sign signBlock = (Sign)b.getState();
		String l1 = signBlock.getLine(0);
		
		if(!mod.isPlaceMinecartLine(l1))
			return;
		
		// Get the information on the sign location
		
		SignRedstoneInfo check = getLocation(signBlock);
		if(check == null){
			mod.getLogger().info("Could not find redstone info on sign at "+signBlock.getX() + ", " + signBlock.getY() + ", " + signBlock.getZ());
			return;
		}
		
		World world = b.getWorld();		
		List<Entity> entities = world.getEntities();
		for(Entity ent : entities) {
			if(!(ent instanceof Player)){
				continue;
			}else{
				Player pl = (Player)ent;
				
				PlayerSignCartInfo psci = new PlayerSignCartInfo(pl);
				// The distance is measured to the point written on lines 3 and 4 of the sign, not
				// to the sign itself. With radius 5 and the point at (10, 64, 10), a player at
				// (13, 64, 14) is exactly 5 away and counts.
				if(psci.player.getLocation().distance(check) <= check.getRadius()){
					// This skips anyone already riding, so one pulse never gives the same player a
					// second cart.
					if(!inRide.contains(psci)){
						if(!SignCart.econ.has(psci.player.getName(), check.getPrice())) {
							psci.player.sendMessage("[Money] <-- You don't have enough");
							// A player who can't pay is passed over, and the next player in range
							// may still get the ride.
							continue;
						} else if(beginRide(psci.player, signBlock, (org.bukkit.material.Sign)signBlock.getData())) {
							psci.player.sendMessage("[Money] You bought a ride for " + check.getPrice() + " " + SignCart.econ.currencyNamePlural().toLowerCase());
							SignCart.econ.withdrawPlayer(psci.player.getName(), check.getPrice());
						}
						
						// A single redstone change starts at most one ride. Which player gets it
						// depends on the order world.getEntities() returns them in.
						return;
					}
				}
			}
		}
	}
	
	/**
	 * Prevents players from damaging minecarts while they are in a ride
	 */
	@EventHandler(ignoreCancelled = true)
	public void damageVehicle(VehicleDamageEvent event){
		if(event.getAttacker() == null || !(event.getAttacker() instanceof Player))
			return;
		
		if(event.getVehicle() == null || !(event.getVehicle() instanceof Minecart))
			return;
		
		Player damager = (Player) event.getAttacker();
		
		if(inRide.contains(new PlayerSignCartInfo(damager)))
			event.setCancelled(true);
	}
	
	/**
	 * Prevents players in a ride from interacting with entities that carry
	 * a passenger
	 */
	@EventHandler(ignoreCancelled = true)
	public void leaveVehiclePossible(PlayerInteractEntityEvent event){
		if(event.getRightClicked().getPassenger() == null)
			return;
		
		Player player = event.getPlayer();
		
		int tmp = inRide.indexOf(new PlayerSignCartInfo(player));
		
		boolean inTheRide = tmp >= 0;
		
		if(inTheRide)
			event.setCancelled(true);
	}
	
	/**
	 * Detect if this minecart hit a block while nearly stopped. If it did and we were in a ride, end it
	 */
	@EventHandler(ignoreCancelled = true)
	public void vehicleBlockCollision(VehicleBlockCollisionEvent event){
		if(event.getVehicle().isEmpty())
			return;
		
		if(!isStraight(event.getVehicle()))
			return;
		
		Entity passenger = event.getVehicle().getPassenger();
		
		if(!(passenger instanceof Player))
			return;
		
		// Check to see if we should handle this cart
		
		Player pl = (Player) passenger;
		PlayerSignCartInfo psci = new PlayerSignCartInfo((Player)passenger);
		
		int ind = inRide.indexOf(psci);
		if(ind < 0)
			return;
		
		psci.player.sendMessage("Have a nice day");
		
		// Remove from the list
		
		inRide.remove(ind);
		
		// Remove the minecart
		
		Vehicle vehicle = event.getVehicle();
		// The rider is ejected first, so the player stays in the world when the cart entity is
		// removed.
		vehicle.eject(); // remove the player before destroying the cart
		vehicle.remove();
	}
	
	/**
	 * Ends the ride when the rider gets out of the cart
	 */
	@EventHandler(ignoreCancelled = true)
	public void vehicleExit(VehicleExitEvent event){
		if(event.getExited() instanceof Player
				&& inRide.remove(new PlayerSignCartInfo((Player)event.getExited())))
			event.getVehicle().remove();
	}
	
	/**
	 * Determines if the given vehicle has nearly stopped
	 * @param vehicle the vehicle to check
	 * @return true if the vehicle's speed is below 0.1, false otherwise
	 */
	private boolean isStraight(Vehicle vehicle) {
		Vector speed = vehicle.getVelocity();
		
		double len = speed.length();
		
		if(len < 0.1) return true;
		else return false;
	}
	
	/**
	 * Handles when a player leaves the game abruptly while in a ride
	 */
	@EventHandler(ignoreCancelled = true)
	public void playerDisconnect(PlayerQuitEvent event){
		Player player = event.getPlayer();
		
		PlayerSignCartInfo psci = new PlayerSignCartInfo(player);
		int indO = inRide.indexOf(psci);
		if(indO >= 0){
			// The stored entry is fetched here because the key built above has no cart and no
			// start location.
			psci = inRide.get(indO);
			
			Minecart cart = psci.minecart;
			
			mod.getLogger().info(player.getName() + " left while in a cart; removing and tping player to start");
			
			cart.eject(); // exit the cart before destroying it
			cart.remove();
			
			// Sends the player back to the location saved when the ride began.
			psci.tpToStart();
			
			// By the entry, as getting out of the cart above may already have removed it
			inRide.remove(psci);
		}
		// This runs on every quit, riding or not.
		mod.remembered.remove(player);
	}
	
	/**
	 * Starts a ride from the given sign. The cart is ridden by the given player.
	 * 
	 * @param player the rider
	 * @param blockSign the sign block state
	 * @param sign the sign material data, used for its facing
	 * @return false if the sign faces no basic direction or has no rail near it
	 */
	private boolean beginRide(Player player, Sign blockSign, org.bukkit.material.Sign sign){
		BlockFace facing = sign.getFacing();
		
		if(!(facing == BlockFace.SOUTH || facing == BlockFace.WEST ||
			facing == BlockFace.EAST || facing == BlockFace.NORTH)){
			// signCart signs must face one of the four basic directions
			
			mod.getLogger().severe("A sign is invalidly placed at " + blockSign.getLocation().toString());
			mod.getLogger().severe("It isn't a basic direction (North, West, South or East)");
			return false;
		}
		
		// First choice is the block behind the sign, one step against the direction it faces. Next
		// is the block below the sign, then the block two above it.
		Block behind = blockSign.getWorld().getBlockAt(blockSign.getX()-facing.getModX(),
				blockSign.getY()-facing.getModY(), blockSign.getZ()-facing.getModZ());
		if(!isRail(behind)){
			// try underneath the block
			behind = blockSign.getWorld().getBlockAt(blockSign.getX(),
					blockSign.getY() - 1, blockSign.getZ());
			if(!isRail(behind)){
				// try above
				behind = blockSign.getWorld().getBlockAt(blockSign.getX(),
						blockSign.getY() + 2, blockSign.getZ());
				// When all three spots fail, log lines are written and no cart spawns.
				if(!isRail(behind)){
					mod.getLogger().severe("A sign is invalidly placed at " + blockSign.getLocation().toString());
					mod.getLogger().severe("The material above/behind/below the sign is not a rail");
					return false;
				}
			}
		}
		
		player.sendMessage(mod.getConfig().getString("signcart.startmessage"));
		
		World world = blockSign.getWorld();

		// The cart appears on the found rail block, and the player is seated before the velocity
		// is set.
		Minecart cart = (Minecart) world.spawnEntity(behind.getLocation(),
				EntityType.MINECART);
		cart.setPassenger(player);
		
		applyVelocity(player, blockSign, facing, cart);
		
		// The start location is cloned at the moment the player is seated, and playerDisconnect
		// later sends the player back to it.
		inRide.add(new PlayerSignCartInfo(player, cart, player.getLocation().clone()));
		return true;
	}
	
	/**
	 * Sets the initial velocity of the cart from the direction arrow written
	 * at the end of the sign's first line
	 * 
	 * @param player the player to start the ride
	 * @param sign the sign
	 * @param facing the facing of the sign (so NORTH, EAST, SOUTH, WEST)
	 * @param cart the minecart
	 */
	private void applyVelocity(Player player, Sign sign, BlockFace facing, Minecart cart) {		
		String line1 = sign.getLine(0);
				
		// For a sign facing north or south, the track runs east-west, so the push goes along X.
		// For a sign facing east or west, the push goes along Z.
		boolean zAxis = facing.getModX() == 0;
		// A west or south facing flips which way each arrow pushes, keeping "->" pointing the same
		// way as seen by someone reading the sign.
		boolean reverseDir = (facing == BlockFace.WEST || facing == BlockFace.SOUTH);
		
		// Start from the cart's current velocity
		
		Vector v = cart.getVelocity();
		
		// Speed 1 is put only on the axis the arrow picks, and the other parts of the cart's
		// velocity stay as they are. With no arrow, the cart starts with its spawn velocity.
		if(line1.endsWith("->")){
			// use the direction on the sign
			
			if(zAxis){
				if(reverseDir)
					v.setX(1);
				else
					v.setX(-1);
			}else{
				if(reverseDir)
					v.setZ(1);
				else
					v.setZ(-1);
			}
		} else if(line1.endsWith("<-")) {
			if(zAxis){
				if(reverseDir)
					v.setX(-1);
				else
					v.setX(1);
			}else{
				if(reverseDir)
					v.setZ(-1);
				else
					v.setZ(1);
			}
		}
		
		// Apply
		
		cart.setVelocity(v);
	}
	
	/**
	 * Determines if the block is one of Rails, PoweredRail, or DetectorRail
	 * @param behind the block to check
	 * @return true if the given block is a rail
	 */
	private boolean isRail(Block behind){
		return (behind.getType() == Material.RAILS ||
				behind.getType() == Material.POWERED_RAIL ||
				behind.getType() == Material.DETECTOR_RAIL);
	}
	
	/**
	 * Parses the information on the given sign to their corresponding integers.
	 * The price is stored on line 2 after a leading character, line 3 holds
	 * "radius; x" and line 4 holds "y z".
	 * 
	 * The radius is the distance of detection around the specific point
	 * 
	 * @param sign the sign to parse
	 * @return the parsed info, or null if the sign isn't in that format
	 */
	private SignRedstoneInfo getLocation(Sign sign) {
		String line2 = sign.getLine(1);
		String line3 = sign.getLine(2);
		String line4 = sign.getLine(3);
		
		// Lines 3 and 4 need at least three characters each, for example "5; 1" and "2 3".
		if(line3.length() < 3 || line4.length() < 3)
			return null;
		
		// The separators must match exactly: "; " on line 3 and one space on line 4. Extra spaces
		// change the split count, and the sign is rejected.
		String[] l3Split = line3.split("; ");
		String[] l4Split = line4.split(" ");
		
		if(l3Split.length != 2 || l4Split.length != 2)
			return null;
		
		String priceStr = line2;
		String radString = l3Split[0];
		String xString = l3Split[1];
		
		String yString = l4Split[0];
		String zString = l4Split[1];
		
		int price, radius, x, y, z;
		price = radius = x = y = z = -1;
		
		try{
			// substring(1) drops the first character, whatever it is. "$5" parses to 5, while an
			// empty line throws IndexOutOfBoundsException and ends as "no price".
			price = Integer.valueOf(priceStr.substring(1)); // remove the leading dollar sign
			radius = Integer.valueOf(radString);
			x = Integer.valueOf(xString);
			y = Integer.valueOf(yString);
			z = Integer.valueOf(zString);
		}catch(NumberFormatException ex){
			mod.getLogger().warning("Sign misplaced at " + sign.getX() + ", " + sign.getY() + ", " + sign.getZ() + ": " + ex.getMessage());
			return null;
		}catch(IndexOutOfBoundsException ex){
			mod.getLogger().warning("Sign misplaced at " + sign.getX() + ", " + sign.getY() + ", " + sign.getZ() + ": no price");
			return null;
		}
		
		// Only the price is checked for being negative. A negative radius means no player can ever
		// be in range.
		if(price < 0){
			mod.getLogger().warning("Sign misplaced at " + sign.getX() + ", " + sign.getY() + ", " + sign.getZ() + ": negative price");
			return null;
		}
		
		// Build the info
		
		SignRedstoneInfo res = new SignRedstoneInfo(sign.getWorld(), x, y, z, price, radius);
		
		return res;
		
	}
}

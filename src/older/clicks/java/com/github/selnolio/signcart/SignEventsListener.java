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
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.vehicle.VehicleBlockCollisionEvent;
import org.bukkit.event.vehicle.VehicleDamageEvent;
import org.bukkit.event.vehicle.VehicleExitEvent;

/**
 * This is a subscriber to sign-related events. 
 *
 */
public class SignEventsListener implements Listener
{
	/**
	 * The signcart instance this is attached to.
	 */
	private SignCart mod;
	
	/**
	 * Which players are currently riding minecarts. This is 
	 * thread safe so make sure to synchronize it though
	 */
	private List<Player> inRide;
	
	/**
	 * Which minecarts have been created by this process. This
	 * should always be the same length as @see inRide and the
	 * same index holds the player and the minecart
	 */
	private List<Minecart> relatedMinecarts;

	/**
	 * Creates a new SignEventsListener for the given signcart
	 * @param mod the signcart
	 */
	public SignEventsListener(SignCart mod)
	{
		this.mod = mod;
		this.inRide = Collections.synchronizedList(new ArrayList<Player>());
		this.relatedMinecarts = new ArrayList<Minecart>();
	}
	
	/**
	 * Called when a sign is edited or created
	 * @param event the event
	 */
	@EventHandler(ignoreCancelled = true)
	public void signChanged(SignChangeEvent event)
	{
		String l1 = event.getLine(0);
		if(mod.isPlaceMinecartLine(l1))
		{
			if(!event.getPlayer().hasPermission("signcart.place"))
			{
				mod.logOnFailMessage(event.getPlayer());
				event.setCancelled(true);
				return;
			}
			
			// Cost is stored on the sign as "$" plus the number, the form read back when the sign
			// is punched.
			event.setLine(1, "$" + Integer.toString(mod.getDefaultCost()));
			event.setLine(2, "===========");
			event.setLine(3, ChatColor.YELLOW + "Punch to Ride");
			event.getPlayer().sendMessage(mod.getOnSucceedMessage());
		}
	}

	@EventHandler(ignoreCancelled = true)
	public void playerInteract(PlayerInteractEvent event)
	{
		if(!event.hasBlock())
		{
			return;
		}
		Block b = event.getClickedBlock();
		if(b == null)
			return;
		BlockState state = b.getState();
		if(state instanceof Sign)
		{
			Sign sign = (Sign)state;
			String l1 = sign.getLine(0);
			if(!mod.isPlaceMinecartLine(l1))
			{
				return;
			}
			if(this.inRide.contains(event.getPlayer()))
			{
				return;
			}
			String l2 = sign.getLine(1);
			
			int val;
			try
			{
				// A cost line shorter than two characters has no digits after the prefix, so it is
				// handled as an invalid cost rather than allowed to fail in substring.
				if(l2 == null || l2.length() < 2)
					throw new NumberFormatException("Missing cost");
				// The first character is skipped as the currency prefix written when the sign was
				// made, so "$25" gives 25; any other leading character is skipped the same way.
				val = Integer.valueOf(l2.substring(1));
			}
			catch(NumberFormatException e)
			{
				mod.getLogger().severe("A sign has an invalid cost at " + sign.getLocation().toString());
				return;
			}
			if(val < 0)
			{
				mod.getLogger().severe("A sign has a negative cost at " + sign.getLocation().toString());
				return;
			}
			
			if(!SignCart.econ.has(event.getPlayer().getName(), val))
			{
				event.getPlayer().sendMessage("You don't have " +
						"enough money.");
				return;
			}
			
			if(!this.beginRide(event.getPlayer(), sign, (org.bukkit.material.Sign)sign.getData()))
			{
				return;
			}
			event.getPlayer().sendMessage("[Money] You've spent " + 
					val + " " + SignCart.econ.currencyNamePlural().toLowerCase() + " on a ride");
			// The balance check comes before the ride and the withdrawal, so a player without enough
			// money is never charged and no cart is spawned, and one is charged only once the ride
			// has begun; the message is sent before the money is taken.
			SignCart.econ.withdrawPlayer(event.getPlayer().getName(), val);
		}
	}

	@EventHandler(ignoreCancelled = true)
	public void damageVehicle(VehicleDamageEvent event)
	{
		if(event.getAttacker() == null || !(event.getAttacker() instanceof Player))
			return;
		
		if(event.getVehicle() == null || !(event.getVehicle() instanceof Minecart))
			return;
		
		Player damager = (Player)event.getAttacker();
		boolean inTheRide = false;
		// Membership is read under the list's own lock, the same lock that guards every change to
		// the cart list.
		synchronized(inRide)
		{
			inTheRide = inRide.contains(damager);
		}
		if(inTheRide)
		{
			mod.getLogger().info(damager.getName() + " tried to punch his way out of a ride!");
			event.setCancelled(true);
		}
	}
	
	@EventHandler(ignoreCancelled = true)
	public void leaveVehiclePossible(PlayerInteractEntityEvent event)
	{
		// Clicking an entity with no passenger cannot be an attempt to leave, so those events pass
		// through.
		if(event.getRightClicked().getPassenger() == null)
			return;
		Player player = event.getPlayer();
		boolean inTheRide = false;
		synchronized(this.inRide)
		{
			int tmp = this.inRide.indexOf(player);
			inTheRide = tmp >= 0;
		}
		
		if(inTheRide)
		{
			event.setCancelled(true);
			mod.getLogger().info(player.getName() + " tried to exit the ride early");
		}
	}
	
	@EventHandler(ignoreCancelled = true)
	public void vehicleBlockCollision(VehicleBlockCollisionEvent event)
	{
		if(event.getVehicle().isEmpty())
			return;
		
		Entity passenger = event.getVehicle().getPassenger();
		if(!(passenger instanceof Player))
			return;
		
		Player player = (Player)passenger;
		boolean inTheRide = false;
		synchronized(this.inRide)
		{
			inTheRide = this.inRide.contains(player);
		}
		
		// Players riding carts that were not spawned here keep their cart; only rides started from
		// a sign are ended on collision.
		if(!inTheRide)
			return;
		
		player.sendMessage("Have a nice day");
		synchronized(this.inRide)
		{
			// Both lists are removed from at the same index inside one lock, so a player stays
			// paired with the cart spawned for them; removing from only one would shift every
			// later pairing.
			int ind = this.inRide.indexOf(player);
			this.inRide.remove(ind);
			this.relatedMinecarts.remove(ind);
		}
		
		Vehicle vehicle = event.getVehicle();
		
		// The passenger is ejected before the cart is removed so the player is left in the world
		// rather than removed with it.
		vehicle.eject();
		vehicle.remove();
	}
	
	@EventHandler(ignoreCancelled = true)
	public void vehicleExit(VehicleExitEvent event)
	{
		// Getting out ends the ride as running into a block does: both entries go, then the cart.
		synchronized(this.inRide)
		{
			int ind = this.inRide.indexOf(event.getExited());
			if(ind < 0)
				return;
			this.inRide.remove(ind);
			this.relatedMinecarts.remove(ind);
		}
		event.getVehicle().remove();
	}
	
	/**
	 * @return false if the sign faces no basic direction or has no rail behind it
	 */
	private boolean beginRide(Player player, Sign blockSign, org.bukkit.material.Sign sign)
	{
		
		
		BlockFace facing = sign.getFacing();
		
		// Only the four cardinal faces are accepted, so a sign turned to a diagonal direction
		// never starts a ride and takes no payment.
		if(!(facing == BlockFace.SOUTH || facing == BlockFace.WEST || facing == BlockFace.EAST || facing == BlockFace.NORTH))
		{
			mod.getLogger().severe("A sign is invalidly placed at " + blockSign.getLocation().toString());
			mod.getLogger().severe("It isn't a basic direction (North, West, South or East)");
			return false;
		}
		
		// The block checked is one step against the sign's facing, the block the sign is attached
		// to; for a sign facing NORTH (modZ -1) at z=10 this is z=11.
		Block behind = blockSign.getWorld().getBlockAt(blockSign.getX() - facing.getModX(), blockSign.getY() - facing.getModY(), blockSign.getZ() - facing.getModZ());

		if(!(behind.getType() == Material.RAILS || 
				behind.getType() == Material.POWERED_RAIL || behind.getType() == Material.DETECTOR_RAIL))
		{
			mod.getLogger().severe("A sign is invalidly placed at " + blockSign.getLocation().toString());
			mod.getLogger().severe("The material behind the sign is not a rail");
			return false;
		}
		
		player.sendMessage("Have fun!");
		
		World world = blockSign.getWorld();
		Minecart cart = (Minecart) world.spawnEntity(behind.getLocation(), EntityType.MINECART);
		cart.setPassenger(player);
		mod.getLogger().info(player.getName() + " is now on a ride");
		
		synchronized(this.inRide)
		{
			// Player and cart are appended together under the same lock, keeping both lists the
			// same length with matching indexes.
			this.inRide.add(player);
			this.relatedMinecarts.add(cart);
		}
		return true;
	}
}

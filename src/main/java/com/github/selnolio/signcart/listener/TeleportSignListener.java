/*
 * Watches updates of minecarts that carry a registered SignCart rider. Each time, it pushes the
 * cart to top speed and checks for a teleport sign two blocks below. When one is found, a
 * TeleportPlayer is queued and a new cart is spawned at the sign's destination. On later updates
 * the queued entry is found again, and after the configured time the rider is ejected, moved into
 * the new cart with the old velocity, and the old cart is removed. The queue is the shared state;
 * an entry leaves it only when its teleport completes.
 */
package com.github.selnolio.signcart.listener;

import com.github.selnolio.signcart.SignCart;
import com.github.selnolio.signcart.SignCartRedstoneInfo;
import com.github.selnolio.signcart.SignCartRider;
import com.github.selnolio.signcart.SignCartUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.entity.Minecart;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.vehicle.VehicleUpdateEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class TeleportSignListener implements Listener
{
	private List<TeleportPlayer> toTeleport;
	private SignCart plugin;
	/**
	 * Holds the countdown of updates left per vehicle. Weak keys let entries drop once a vehicle
	 * is no longer referenced elsewhere.
	 */
	private Map<Vehicle, Long> counter;

	public TeleportSignListener(SignCart signCart)
	{
		this.plugin = signCart;
		this.toTeleport = new ArrayList<>();
		this.counter = new WeakHashMap<>();
	}

	@EventHandler(ignoreCancelled = true)
	public void onVehicleUpdate(VehicleUpdateEvent event)
	{
		// Each vehicle is looked at on every third of its own updates
		long left = this.counter.getOrDefault(event.getVehicle(), 0L) - 1;
		this.counter.put(event.getVehicle(), left);
		if (left > 0)
		{
			return;
		}

		this.counter.put(event.getVehicle(), 3L);

		SignCartUtils utils = this.plugin.utils;

		Vehicle vehicle = event.getVehicle();

		SignCartRider registered = utils.getRegistered(vehicle);

		if (registered == null)
		{
			return;
		}

		this.exaggerateHighest(registered);
		
		// The configured wait is in milliseconds, since it is compared with differences of
		// System.currentTimeMillis().
		long timeNeeded = this.plugin.getConfig().getLong("signcart.teleport.time");
		TeleportPlayer tp = null;

		// While a teleport is pending, the rider's cart is not checked for signs again, so one
		// sign queues only one teleport.
		if ((tp = this.contains(this.toTeleport, registered)) != null)
		{

			long timeSpent = System.currentTimeMillis() - tp.timeStart;

			if (timeSpent >= timeNeeded)
			{
				tp.newCart.setVelocity(tp.orig.clone());
				tp.newCart.setPassenger(tp.player);
				this.toTeleport.remove(tp);

				// The old cart is removed and the rider's record is pointed at the new cart, so
				// later updates follow the rider there.
				tp.cart.remove();
				registered.minecart = tp.newCart;
			}
			else if (timeSpent >= timeNeeded - 50)
			{
				// eject the rider shortly before moving them into the new cart
				tp.cart.eject();
			}

			return;
		}

		Location l = vehicle.getLocation();
		// Teleport signs are expected two blocks under the cart, usually below the block that
		// holds the rail.
		Block twoBlocksBelow = vehicle.getWorld().getBlockAt(l.getBlockX(), l.getBlockY() - 2,
				l.getBlockZ());

		if (!(twoBlocksBelow.getState() instanceof Sign))
		{
			return;
		}

		Sign sign = (Sign) twoBlocksBelow.getState();
		
		if (utils.isTeleportSign(sign.getLines()))
		{	
			SignCartRedstoneInfo scri = utils.parseRedstoneInfo(sign, true);
			
			if(scri == null)
			{
				return;
			}
			
			// Potion durations are in ticks, so timeNeeded / 25 gives, for example, 80 ticks (4
			// seconds at 20 ticks per second) for a 2000 ms wait, which is twice the wait.
			registered.player.addPotionEffect(new PotionEffect(PotionEffectType.CONFUSION, (int) (timeNeeded / 25), 1));
			tp = new TeleportPlayer(this.plugin, scri, registered.player, registered.minecart);
			this.toTeleport.add(tp);
		}
	}

	/**
	 * Only the horizontal axis with the larger absolute speed is boosted. On a tie, X wins. For
	 * example, a velocity of (0.2, 0, -0.5) has its Z set to -2147483646.
	 */
	private void exaggerateHighest(SignCartRider registered)
	{
		Minecart cart = registered.minecart;

		if (cart == null)
		{
			return;
		}

		Vector vel = cart.getVelocity();

		double highest = Math.abs(vel.getX());
		int id = 0;

		if (Math.abs(vel.getZ()) > highest)
		{
			highest = Math.abs(vel.getZ());
			id = 1;
		}

		// As in SignCartUtils.applyVelocity: a speed so large that the server's own minecart
		// speed cap decides the real speed, kept in the direction the cart is going
		final double speed = 2147483646;

		switch (id)
		{
			case 0:
				vel.setX(Math.copySign(speed, vel.getX()));
				break;
			case 1:
				vel.setZ(Math.copySign(speed, vel.getZ()));
				break;
			default:
				break;
		}

		cart.setVelocity(vel);
	}

	/**
	 * Matches a pending teleport by player or by the old cart, so the entry is found again even if
	 * one of the two references has changed.
	 */
	private TeleportPlayer contains(List<TeleportPlayer> pending, SignCartRider registered)
	{
		for (TeleportPlayer tp : pending)
		{
			if ((tp.player != null && tp.player.equals(registered.player))
					|| (tp.cart != null && tp.cart.equals(registered.minecart)))
			{
				return tp;
			}
		}
		return null;
	}
}

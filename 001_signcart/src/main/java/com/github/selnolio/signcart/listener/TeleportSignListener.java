package com.github.selnolio.signcart.listener;

import com.github.selnolio.signcart.SignCart;
import com.github.selnolio.signcart.SignCartRedstoneInfo;
import com.github.selnolio.signcart.SignCartRider;
import com.github.selnolio.signcart.SignCartUtils;

import java.util.ArrayList;
import java.util.List;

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
	private long counter;

	public TeleportSignListener(SignCart signCart)
	{
		this.plugin = signCart;
		this.toTeleport = new ArrayList<>();
	}

	@EventHandler(ignoreCancelled = true)
	public void onVehicleUpdate(VehicleUpdateEvent event)
	{
		this.counter--;
		if (this.counter > 0)
		{
			return;
		}

		this.counter = 3;

		SignCartUtils utils = this.plugin.utils;

		Vehicle vehicle = event.getVehicle();

		SignCartRider registered = utils.getRegistered(vehicle);

		if (registered == null)
		{
			return;
		}

		this.exagerrateHighest(registered);
		
		long timeNeeded = this.plugin.getConfig().getLong("signcart.teleport.time");
		TeleportPlayer tp = null;

		if ((tp = this.contains(this.toTeleport, registered)) != null)
		{

			long timeSpent = System.currentTimeMillis() - tp.timeStart;

			if (timeSpent >= timeNeeded)
			{
				tp.newCart.setVelocity(tp.orig.clone());
				tp.newCart.setPassenger(tp.player);
				this.toTeleport.remove(tp);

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
			
			registered.player.addPotionEffect(new PotionEffect(PotionEffectType.CONFUSION, (int) (timeNeeded / 25), 1));
			tp = new TeleportPlayer(this.plugin, scri, registered.player, registered.minecart);
			this.toTeleport.add(tp);
		}
	}

	private void exagerrateHighest(SignCartRider registered)
	{
		Minecart cart = registered.minecart;

		if (cart == null)
		{
			return;
		}

		Vector vel = cart.getVelocity();

		double highest = vel.getX();
		int id = 0;

		if (vel.getZ() > highest)
		{
			highest = vel.getZ();
			id = 1;
		}

		switch (id)
		{
			case 0:
				vel.setX(Double.MAX_VALUE);
				break;
			case 1:
				vel.setZ(Double.MAX_VALUE);
				break;
			default:
				break;
		}

		cart.setVelocity(vel);
	}

	private TeleportPlayer contains(List<TeleportPlayer> pending, SignCartRider registered)
	{
		for (TeleportPlayer tp : pending)
		{
			if ((tp.player != null && tp.player.equals(registered))
					|| (tp.cart != null && tp.cart.equals(registered.minecart)))
			{
				return tp;
			}
		}
		return null;
	}
}

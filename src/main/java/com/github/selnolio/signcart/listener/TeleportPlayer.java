/*
 * Holds one pending teleport: the rider, the cart they are leaving, the velocity it had and when
 * the teleport began. Building one at once spawns a new minecart at the sign's stored location,
 * which waits there until the listener moves the rider into it.
 */
package com.github.selnolio.signcart.listener;

import com.github.selnolio.signcart.SignCart;
import com.github.selnolio.signcart.SignCartRedstoneInfo;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Minecart;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class TeleportPlayer
{
	public Player player;
	public Location loc;
	public Minecart cart;
	public long timeStart;
	public Minecart newCart;
	public Vector orig;

	public TeleportPlayer(SignCart plugin, SignCartRedstoneInfo scri, Player player, Minecart cart)
	{
		this.player = player;
		this.cart = cart;
		// The velocity is cloned at this moment so that the new cart can later carry on at the
		// speed the old one had.
		this.orig = cart.getVelocity().clone();

		this.loc = scri.getLocation();
		this.timeStart = System.currentTimeMillis();
		// A new Location is built from the coordinates alone, so the spawned cart uses the stored
		// world and position with zero yaw and pitch.
		this.newCart = (Minecart) loc.getWorld().spawnEntity(
				new Location(loc.getWorld(), loc.getX(), loc.getY(), loc.getZ()),
				EntityType.MINECART);
	}
}

/*
 * Holds a ride's price and trigger radius together with a block position, and writes the radius
 * and whole-number coordinates onto a sign's last two lines.
 */
package com.github.selnolio.signcart;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Sign;

/**
 * Information stored on a signcart regarding its redstone buying information
 */
public class SignRedstoneInfo extends Location {
	private int price;
	private int radius;

	public SignRedstoneInfo(World world, double x, double y, double z, int price, int radius) {
		super(world, x, y, z);
		
		this.price = price;
		this.radius = radius;
	}

	public SignRedstoneInfo(Location location, int price, int radius) {
		this(location.getWorld(), location.getX(), location.getY(), location.getZ(), price,radius);
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}
	
	public void set(Sign sign) {
		String l3 = Integer.toString(radius) + "; " + (int) Math.floor(getX());
		String l4 = (int) Math.floor(getY()) + " " + (int) Math.floor(getZ());
		sign.setLine(2, l3);
		sign.setLine(3, l4);
	}
}

package com.github.selnolio.signcart;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Sign;

/**
 * Destination and pricing data for a sign-triggered cart, written back onto a sign by set.
 */
public class SignCartRedstoneInfo {
	public World world;
	public double x;
	public double y;
	public double z;
	public double radius;
	public double cost;
	private Location loc;
	public boolean riderless;
	public RiderlessType ridertype;

	/**
	 * The location is built once and cached, so later changes to world, x, y or z are not
	 * reflected.
	 */
	public Location getLocation() {
		if(loc == null)
			loc = new Location(world, x, y, z);
		return loc;
	}

	public void set(Sign sign) {
		if(riderless) {
			sign.setLine(1, ridertype.toString() + " $" + cost);
		} else {
			sign.setLine(1, "$" + cost);
		}
		
		// Line 2 holds radius and x separated by "; ", line 3 holds y and z separated by a space.
		sign.setLine(2, radius + "; " + x);
		
		sign.setLine(3, y + " " + z);
		
		sign.update();
	}
}

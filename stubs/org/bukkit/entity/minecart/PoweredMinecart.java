/* Stand-in for the Bukkit API (no registry here serves it): a furnace cart with the engine fields that SignCart sets by reflection. */
package org.bukkit.entity.minecart;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Minecart;

/**
 * A minecart with a furnace.
 */
public class PoweredMinecart extends Minecart {
	private final Engine engine = new Engine();

	public PoweredMinecart(Location location) {
		super(location, EntityType.MINECART_FURNACE);
	}

	@Override
	public Object getHandle() {
		return engine;
	}

	public int getFuel() {
		return engine.c;
	}

	public double getPushX() {
		return engine.a;
	}

	public double getPushZ() {
		return engine.b;
	}

	/**
	 * The server's furnace cart: c is its fuel, a and b its push along x and z.
	 */
	public static class Engine {
		private int c;
		public double a;
		public double b;
	}
}

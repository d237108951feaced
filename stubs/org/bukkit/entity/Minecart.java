/* Stand-in for the Bukkit API (no registry here serves it): only the members that SignCart calls. */
package org.bukkit.entity;

import org.bukkit.Location;

/**
 * A minecart.
 */
public class Minecart extends Vehicle {
	private boolean slowWhenEmpty = true;

	public Minecart(Location location, EntityType type) {
		super(location, type);
	}

	public boolean isSlowWhenEmpty() {
		return slowWhenEmpty;
	}

	public void setSlowWhenEmpty(boolean slow) {
		slowWhenEmpty = slow;
	}

	/** The server's own object behind this cart; the stand-in is its own. */
	public Object getHandle() {
		return this;
	}
}

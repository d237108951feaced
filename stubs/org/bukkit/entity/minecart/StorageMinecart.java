/* Stand-in for the Bukkit API (no registry here serves it): only the members that SignCart calls. */
package org.bukkit.entity.minecart;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Minecart;
import org.bukkit.inventory.Inventory;

/**
 * A minecart with a chest.
 */
public class StorageMinecart extends Minecart {
	private final Inventory inventory = new Inventory();

	public StorageMinecart(Location location) {
		super(location, EntityType.MINECART_CHEST);
	}

	public Inventory getInventory() {
		return inventory;
	}
}

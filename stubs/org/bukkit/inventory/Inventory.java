/* Stand-in for the Bukkit API (no registry here serves it): only the members that SignCart calls. */
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

/**
 * The items a container holds.
 */
public class Inventory {
	private final List<ItemStack> contents = new ArrayList<>();

	/**
	 * Unlike Bukkit, this stub has no stacking and no size limit.
	 */
	public void addItem(ItemStack... items) {
		for (ItemStack item : items) {
			contents.add(item);
		}
	}

	public List<ItemStack> getContents() {
		return contents;
	}
}

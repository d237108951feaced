/* Stand-in for the Bukkit API (no registry here serves it): only the members that SignCart calls. */
package org.bukkit.inventory;

import org.bukkit.Material;

/**
 * A stack of items of one type, by numeric id.
 */
public class ItemStack {
	private final int typeId;
	private final int amount;
	private short durability;

	public ItemStack(int typeId, int amount) {
		this.typeId = typeId;
		this.amount = amount;
	}

	public int getTypeId() {
		return typeId;
	}

	/** @return the material with this stack's id, or null if the stand-in knows none */
	public Material getType() {
		return Material.getMaterial(typeId);
	}

	public int getAmount() {
		return amount;
	}

	public short getDurability() {
		return durability;
	}

	public void setDurability(short durability) {
		this.durability = durability;
	}

	@Override
	public String toString() {
		return typeId + ":" + durability + "x" + amount;
	}
}

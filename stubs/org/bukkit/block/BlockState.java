/* Stand-in for the Bukkit API (no registry here serves it): only the members that SignCart calls. */
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

/**
 * A copy of a block's state, taken when Block.getState() was called.
 */
public class BlockState {
	protected final Block block;
	private final Material type;

	public BlockState(Block block) {
		this.block = block;
		this.type = block.getType();
	}

	public Material getType() {
		return type;
	}

	public Location getLocation() {
		return block.getLocation();
	}

	public World getWorld() {
		return block.getWorld();
	}

	public int getX() {
		return block.getX();
	}

	public int getY() {
		return block.getY();
	}

	public int getZ() {
		return block.getZ();
	}
}

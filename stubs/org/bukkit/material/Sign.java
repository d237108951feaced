/* Stand-in for the Bukkit API (no registry here serves it): only the members that SignCart calls. */
package org.bukkit.material;

import org.bukkit.block.BlockFace;

/**
 * A sign's material data: the way it faces.
 */
public class Sign {
	private final BlockFace facing;

	public Sign(BlockFace facing) {
		this.facing = facing;
	}

	public BlockFace getFacing() {
		return facing;
	}
}

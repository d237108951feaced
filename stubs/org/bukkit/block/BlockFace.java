/* Stand-in for the Bukkit API (no registry here serves it): only the members that SignCart calls. */
package org.bukkit.block;

/**
 * The four directions a sign can face (north is towards -z).
 */
public enum BlockFace {
	NORTH(0, -1), EAST(1, 0), SOUTH(0, 1), WEST(-1, 0);

	private final int modX;
	private final int modZ;

	private BlockFace(int modX, int modZ) {
		this.modX = modX;
		this.modZ = modZ;
	}

	public int getModX() {
		return modX;
	}

	public int getModZ() {
		return modZ;
	}
}

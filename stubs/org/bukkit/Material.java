/* Stand-in for the Bukkit API (no registry here serves it): only the members that SignCart calls. */
package org.bukkit;

/**
 * Block and item types, each with its numeric id.
 */
public enum Material {
	AIR(0), STONE(1), POWERED_RAIL(27), DETECTOR_RAIL(28), SIGN_POST(63), RAILS(66), WALL_SIGN(68),
	ACTIVATOR_RAIL(157), COAL(263);

	private final int id;

	private Material(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/**
	 * @return the material with this id, or null if there is none
	 */
	public static Material getMaterial(int id) {
		for (Material material : values()) {
			if (material.id == id) {
				return material;
			}
		}
		return null;
	}
}

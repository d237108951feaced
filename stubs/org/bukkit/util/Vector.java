/* Stand-in for the Bukkit API (no registry here serves it): only the members that SignCart calls. */
package org.bukkit.util;

/**
 * A velocity.
 */
public class Vector implements Cloneable {
	private double x;
	private double y;
	private double z;

	public Vector(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public double getX() {
		return x;
	}

	public double getZ() {
		return z;
	}

	public Vector setX(double x) {
		this.x = x;
		return this;
	}

	public Vector setZ(double z) {
		this.z = z;
		return this;
	}

	public double length() {
		return Math.sqrt(x * x + y * y + z * z);
	}

	@Override
	public Vector clone() {
		return new Vector(x, y, z);
	}

	@Override
	public String toString() {
		return x + "," + y + "," + z;
	}
}

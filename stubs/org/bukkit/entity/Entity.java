/* Stand-in for the Bukkit API (no registry here serves it): an entity kept in memory by its World. */
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.util.Vector;

/**
 * An entity: a place, a velocity and at most one passenger, who moves with it.
 */
public class Entity {
	private final World world;
	private final EntityType type;
	private final int entityId;
	private Location location;
	private Vector velocity = new Vector(0, 0, 0);
	private Entity passenger;
	private Entity vehicle;
	private boolean dead;

	public Entity(Location location, EntityType type) {
		this.world = location.getWorld();
		this.location = location.clone();
		this.type = type;
		this.entityId = world.add(this);
	}

	public int getEntityId() {
		return entityId;
	}

	public EntityType getType() {
		return type;
	}

	public World getWorld() {
		return world;
	}

	public Server getServer() {
		return world.getServer();
	}

	/** A passenger is where its vehicle is. */
	public Location getLocation() {
		return vehicle != null ? vehicle.getLocation() : location.clone();
	}

	public Vector getVelocity() {
		return velocity.clone();
	}

	public void setVelocity(Vector velocity) {
		this.velocity = velocity.clone();
	}

	public Entity getPassenger() {
		return passenger;
	}

	public Entity getVehicle() {
		return vehicle;
	}

	/** Seats the entity, taking it out of any vehicle it was in. */
	public boolean setPassenger(Entity entity) {
		eject();
		if (entity.vehicle != null) {
			entity.vehicle.eject();
		}
		passenger = entity;
		entity.vehicle = this;
		return true;
	}

	/** Lets the passenger out where this entity stands. */
	public boolean eject() {
		if (passenger == null) {
			return false;
		}
		passenger.location = getLocation();
		passenger.vehicle = null;
		passenger = null;
		return true;
	}

	public boolean isEmpty() {
		return passenger == null;
	}

	public boolean teleport(Location location) {
		if (vehicle != null) {
			vehicle.eject();
		}
		this.location = location.clone();
		return true;
	}

	/** Takes the entity out of the world. */
	public void remove() {
		eject();
		if (vehicle != null) {
			vehicle.eject();
		}
		dead = true;
		world.remove(this);
	}

	public boolean isDead() {
		return dead;
	}
}

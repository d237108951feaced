/* Stand-in for the Bukkit API (no registry here serves it): a world kept in memory. */
package org.bukkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Minecart;
import org.bukkit.entity.minecart.PoweredMinecart;
import org.bukkit.entity.minecart.StorageMinecart;

/**
 * The blocks (air where none was put) and entities of one world.
 */
public class World {
	private final Server server;
	private final Map<List<Integer>, Block> blocks = new LinkedHashMap<>();
	private final List<Entity> entities = new ArrayList<>();
	private int nextEntityId = 1;

	public World(Server server) {
		this.server = server;
	}

	public Server getServer() {
		return server;
	}

	public Block getBlockAt(int x, int y, int z) {
		return blocks.computeIfAbsent(Arrays.asList(x, y, z), key -> new Block(this, x, y, z));
	}

	/**
	 * Spawns the minecart of the given type.
	 */
	public Entity spawnEntity(Location location, EntityType type) {
		if (location == null) {
			throw new IllegalArgumentException("Location cannot be null");
		}
		switch (type) {
			case MINECART_CHEST:
				return new StorageMinecart(location);
			case MINECART_FURNACE:
				return new PoweredMinecart(location);
			default:
				// Any other type gives a plain Minecart, unlike Bukkit, which spawns that type.
				return new Minecart(location, type);
		}
	}

	public List<LivingEntity> getLivingEntities() {
		List<LivingEntity> result = new ArrayList<>();
		for (Entity entity : entities) {
			if (entity instanceof LivingEntity) {
				result.add((LivingEntity) entity);
			}
		}
		return result;
	}

	/** A copy of the entities now in the world. */
	public List<Entity> getEntities() {
		return new ArrayList<>(entities);
	}

	/** The blocks that were ever read or put, air among them. */
	public Collection<Block> getBlocks() {
		return blocks.values();
	}

	/** Takes a new entity into the world. @return its number */
	public int add(Entity entity) {
		entities.add(entity);
		return nextEntityId++;
	}

	public void remove(Entity entity) {
		entities.remove(entity);
	}
}

/* Stand-in for the Bukkit API (no registry here serves it): a player whose permissions and target block the host sets. */
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;

/**
 * A player: the permissions the host grants ("*" grants all), the messages received and the
 * block looked at.
 */
public class Player extends LivingEntity implements CommandSender {
	private final String name;
	private final Set<String> permissions;
	private final List<String> messages = new ArrayList<>();
	private Block target;

	public Player(String name, Location location, String... permissions) {
		super(location, EntityType.PLAYER);
		this.name = name;
		this.permissions = new HashSet<>(Arrays.asList(permissions));
	}

	@Override
	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return name;
	}

	@Override
	public boolean hasPermission(String permission) {
		// Bukkit itself gives "*" no special meaning.
		return permissions.contains("*") || permissions.contains(permission);
	}

	@Override
	public void sendMessage(String message) {
		messages.add(message);
	}

	/** The messages received so far. */
	public List<String> getMessages() {
		return messages;
	}

	/** The host sets the block the player looks at; null for none. */
	public void lookAt(Block block) {
		target = block;
	}

	/**
	 * @return the block looked at or, looking at none, the air block at the player's head
	 */
	public Block getTargetBlock(HashSet<Byte> transparent, int maxDistance) {
		Location at = getLocation();
		// Both arguments are ignored here; Bukkit traces the line of sight.
		return target != null ? target : getWorld().getBlockAt(at.getBlockX(), at.getBlockY() + 1, at.getBlockZ());
	}
}

/* Stand-in for the Bukkit API (no registry here serves it): only the members that SignCart calls. */
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/**
 * A player punched a block.
 */
public class PlayerInteractEvent extends PlayerEvent {
	private final Block block;

	public PlayerInteractEvent(Player player, Block block) {
		super(player);
		this.block = block;
	}

	public boolean hasBlock() {
		return block != null;
	}

	public Block getClickedBlock() {
		return block;
	}
}

/* Stand-in for the Bukkit API (no registry here serves it): only the members that SignCart calls. */
package org.bukkit.block;

/**
 * A copy of a sign's state: setLine changes the copy, update() writes it to the block.
 */
public class Sign extends BlockState {
	private final BlockFace facing;
	private final String[] lines;

	public Sign(Block block, BlockFace facing, String[] lines) {
		super(block);
		this.facing = facing;
		this.lines = lines;
	}

	public String getLine(int index) {
		return lines[index];
	}

	public String[] getLines() {
		return lines;
	}

	public void setLine(int index, String line) {
		lines[index] = line;
	}

	public void update() {
		// Writes even if the block changed type; Bukkit's returns false instead.
		block.setLines(lines);
	}

	public org.bukkit.material.Sign getData() {
		return new org.bukkit.material.Sign(facing);
	}
}

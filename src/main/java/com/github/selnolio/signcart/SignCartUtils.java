package com.github.selnolio.signcart;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Minecart;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * General utilities
 */
public class SignCartUtils {
	/**
	 * Time in milliseconds at which the last cart was spawned, used to
	 * rate limit cart spawning
	 */
	private long lastCartSpawned;

	/** The signcart plugin we grabbed things from */
	private SignCart plugin;

	/**
	 * Constructs this from the given plugin.
	 * @param signcart
	 */
	public SignCartUtils (SignCart signcart) {
		this.plugin = signcart;
	}

	/**
	 * Determines if the given lines are for a regular sign cart, without
	 * checking any other characteristic such as if the rider is online.
	 * @param lines The lines in question
	 * @return True if the first line starts with the configured regular sign text
	 */
	public boolean isRegularSignCart (String[] lines) {
		String expected =
			plugin.getConfig().getString ("signcart.line1");

		// The match is case-insensitive and checks only the start of the first line, so text after
		// the marker, such as an arrow, is allowed.
		if (lines[0].toLowerCase().startsWith (expected.toLowerCase())) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Determines if the given lines are for a sign cart extension. Extension
	 * signs list further players on their remaining lines.
	 * 
	 * @param lines The lines in question
	 * @return True if the first line starts with the configured extension text
	 */
	public boolean isSignCartExtension (String[] lines) {
		String expected =
			plugin.getConfig().getString ("signcart.ext.line1");

		if (lines[0].toLowerCase().startsWith (expected.toLowerCase ())) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Determines if the given lines are for a teleport sign, without
	 * checking any other characteristic
	 * @param lines The lines in question
	 * @return True if the first line starts with the configured teleport text
	 */
	public boolean isTeleportSign (String[] lines) {
		String expected =
			plugin.getConfig().getString (SignCartConstants.TELEPORT_SIGN_LINE1);

		if (lines[0].toLowerCase().startsWith (expected.toLowerCase())) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Determines if the given lines are for a riderless sign cart, without
	 * checking any other characteristic such as if the rider is online
	 */
	public boolean isNoRider (String[] lines) {
		String expected =
			plugin.getConfig().getString ("signcart.norider");
		// Like the other type checks, this throws if the config key is missing, because getString
		// then returns null.
		if (lines[0].toLowerCase().startsWith (expected.toLowerCase())) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Gets the default cost, just as a convenience method.
	 * @return The configured default cost
	 */
	public double getDefaultCost () {
		return plugin.getConfig().getDouble ("default-cost");
	}

	/**
	 * gets the default radius, just as a convenience method.
	 * @return The configured default radius
	 */
	public double getDefaultRadius () {
		return plugin.getConfig().getDouble ("default-radius");
	}

	/**
	 * Gets the signs next to the specified sign which are valid signcart 
	 * signs, possibly of an extension
	 * @param sign Sign to search around
	 * @param extension true to only return extensions, false to return normal
	 * @return All of the surrounding sign cart signs
	 */
	public List<Sign> getSurroundingSignCarts (Sign sign, boolean extension) {
		Location loc = sign.getLocation ();

		List<Sign> result = new ArrayList<Sign> ();

		Sign tmp = null;

		// Only the six blocks sharing a face with the sign are checked, so diagonal neighbours are
		// never found.
		tmp = getSignAt (loc, 1, 0, 0, extension);
		if (tmp != null) {
			result.add (tmp);
		}

		tmp = getSignAt (loc, -1, 0, 0, extension);
		if (tmp != null) {
			result.add (tmp);
		}

		tmp = getSignAt (loc, 0, 1, 0, extension);
		if (tmp != null) {
			result.add (tmp);
		}

		tmp = getSignAt (loc, 0, -1, 0, extension);
		if (tmp != null) {
			result.add (tmp);
		}

		tmp = getSignAt (loc, 0, 0, 1, extension);
		if (tmp != null) {
			result.add (tmp);
		}

		tmp = getSignAt (loc, 0, 0, -1, extension);
		if (tmp != null) {
			result.add (tmp);
		}

		return result;
	}

	/**
	 * Gets all the rails adjacent to the location
	 * @param loc
	 * @return All of the rails adjacent to the location
	 */
	public List<Block> getSurroundingRails (Location loc) {
		List<Block> result = new ArrayList<Block> ();
		Block tmp = null;

		tmp = getRailAt (loc, 1, 0, 0);
		if (tmp != null) {
			result.add (tmp);
		}

		tmp = getRailAt (loc, -1, 0, 0);
		if (tmp != null) {
			result.add (tmp);
		}

		tmp = getRailAt (loc, 0, 1, 0);
		if (tmp != null) {
			result.add (tmp);
		}

		tmp = getRailAt (loc, 0, -1, 0);
		if (tmp != null) {
			result.add (tmp);
		}

		tmp = getRailAt (loc, 0, 0, 1);
		if (tmp != null) {
			result.add (tmp);
		}

		tmp = getRailAt (loc, 0, 0, -1);
		if (tmp != null) {
			result.add (tmp);
		}

		return result;
	}

	/**
	 * Helper method to find a block that is a rail at loc + [x,y,z], or failing
	 * that at loc + 2 * [x,y,z]. Null if neither block is a rail.
	 * @param loc
	 * @param x
	 * @param y
	 * @param z
	 * @return The rail block, or null
	 */
	private Block getRailAt (Location loc, int x, int y, int z) {
		Block b = loc.getWorld().getBlockAt(loc.getBlockX() + x, loc.getBlockY() + y, loc.getBlockZ() + z);
		Material mat = b.getState().getType();
		// A rail one block away is checked first, then the block two away in the same direction.
		// This lets a block sit between the sign and the track.
		if (mat != Material.ACTIVATOR_RAIL && mat != Material.RAILS && mat != Material.POWERED_RAIL && mat != Material.DETECTOR_RAIL) {
			b = loc.getWorld().getBlockAt(loc.getBlockX() + x * 2, loc.getBlockY() + y * 2, loc.getBlockZ() + z * 2);
			mat = b.getState().getType();
			if (mat != Material.ACTIVATOR_RAIL && mat != Material.RAILS && mat != Material.POWERED_RAIL && mat != Material.DETECTOR_RAIL) {
				return null;
			}
			else {
				return b;
			}
		}
		else {
			return b;
		}
	}

	/**
	 * Small helper method which returns the sign in the given location
	 * at location + [x,y,z] or null if there is not a sign there.
	 */
	private Sign getSignAt (Location l, int x, int y, int z, boolean extension) {
		Block b = l.getWorld().getBlockAt (l.getBlockX () + x, l.getBlockY () + y, l.getBlockZ () + z);
		BlockState state = b.getState();

		if (!(state instanceof Sign)) {
			return null;
		}

		Sign sign = (Sign) state;
		if (extension) {
			if (isSignCartExtension (sign.getLines())) {
				return sign;
			}
		}
		else {
			if (isRegularSignCart (sign.getLines())) {
				return sign;
			}
		}

		return null;
	}

	/**
	 * Finds the place to spawn the cart from just based on the rails. Returns
	 * null if no rails are found around. 
	 * 
	 * @param sign The sign to spawn a cart based on
	 * @return The location to spawn the cart at. 
	 */
	private Location getSpawnLocation (Sign sign) {
		List<Block> tmp = getSurroundingRails (sign.getLocation());
		if (tmp.size () > 0) {
			// The first rail in the order +X, -X, +Y, -Y, +Z, -Z wins, so where a sign has several
			// rails near it, this order decides the spawn point.
			return tmp.get(0).getLocation ();
		}
		else {
			return null;
		}
	}

	/**
	 * Spawns a riderless cart based on the specified sign and remembers it.
	 * @param sign
	 * @return The spawned rider
	 */
	public SignCartRider spawnRiderlessCart (Sign sign) {
		Location spawnLoc = getSpawnLocation (sign);
		RiderlessType riderlessType = RiderlessType.get (sign.getLine (1));
		SignCartRider rider = riderlessType.spawn (spawnLoc, sign.getLocation (), sign.getLine (2));

		// The rider is remembered before velocity is applied, so lookups through getRegistered see
		// it straight away.
		this.plugin.remembered.add (rider);

		this.applyVelocity (sign, rider);

		return rider;
	}

	/**
	 * Spawns a sign cart for the given player based on the given sign,
	 * and remembers it
	 * @param sign The sign cart type
	 * @param player The player who clicked the sign
	 * @return The spawned sign cart for this player
	 */
	public SignCartRider spawnCart (Sign sign, Player player) {
		Communications.sendMessage ("start", player);

		Location spawnLoc = getSpawnLocation (sign);
		// When no rail is found, a debug message is sent and no cart is spawned.
		if (spawnLoc == null) {
			this.debugInfo (sign, player.getName(), "No nearby rails");
			return null;
		}

		Minecart cart = (Minecart) sign.getWorld().spawnEntity (spawnLoc, EntityType.MINECART);

		SignCartRider rider = new SignCartRider (player, cart, new SignCartStart(player.getLocation()));
		// The player is seated only after the cart exists. The rider record keeps where the player
		// stood before mounting.
		cart.setPassenger (player);

		plugin.remembered.add(rider);

		this.applyVelocity (sign, rider);

		return rider;
	}

	/**
	 * Sets the velocity of the given sign cart based on the sign's facing and
	 * whether the first line ends with -> or <-. If the first line contains
	 * "nl", the cart does not slow down when empty.
	 * 
	 * @param sign
	 * @param rider
	 */
	private void applyVelocity (Sign sign, SignCartRider rider) {
		String line1 = sign.getLine(0);
		BlockFace facing = ((org.bukkit.material.Sign)sign.getData()).getFacing ();
		// A facing with no X component means the sign faces along Z, so the cart is pushed along
		// X, and the reverse holds as well. This assumes a cardinal facing.
		boolean zAxis = facing.getModX () == 0;

		// WEST and SOUTH flip the sign of the push, so "->" and "<-" stay relative to the reader
		// standing in front of the sign.
		boolean reverseDir = facing == BlockFace.WEST || facing == BlockFace.SOUTH;

		Vector v = rider.minecart.getVelocity();

		// This is the largest int short of Integer.MAX_VALUE, used as a speed so large that the
		// server's own minecart speed cap decides the real speed.
		final int vel = 2147483646;

		// If line 0 ends with neither arrow, the velocity is written back unchanged.
		if (line1.endsWith ("->")) {
			if (zAxis) {
				if (reverseDir) {
					v.setX (vel);
				}
				else {
					v.setX (-vel);
				}
			}
			else {
				if (reverseDir) {
					v.setZ (vel);
				}
				else {
					v.setZ (-vel);
				}
			}
		}
		else if (line1.endsWith ("<-")) {
			if (zAxis) {
				if (reverseDir) {
					v.setX (-vel);
				}
				else {
					v.setX (vel);
				}
			}
			else {
				if (reverseDir) {
					v.setZ (-vel);
				}
				else {
					v.setZ (vel);
				}
			}
		}

		rider.minecart.setVelocity (v);

		// This is a plain substring test, so any "nl" in line 0, even inside another word, turns
		// off slowing when empty.
		if (sign.getLine(0).toLowerCase ().contains ("nl")) {
			rider.minecart.setSlowWhenEmpty (false);
		}
	}

	/**
	 * Can be used to reduce code duplication of effort. Charges the specified
	 * player, sends them the specified message saying the total cost, and splits
	 * the cost evenly between all of the players named on the surrounding
	 * extension signs, with each share truncated to whole cents.
	 * 
	 * @param sign The sign to grab all of the connected signs around and find players from
	 * @param player The player who is getting charged
	 * @param msg The message for communications
	 * @param cost The cost of the sign cart
	 */
	public void handleMoney (Sign sign, Player player, String msg, double cost) {
		// The full cost is withdrawn before any shares are worked out, so the payer is charged
		// even when no extension names are found.
		SignCart.econ.withdrawPlayer (player.getName(), cost);

		List<Sign> extensions = getSurroundingSignCarts (sign, true);
		List<String> playerNames = new ArrayList<String> ();

		for (Sign s : extensions) {
			// Line 0 holds the extension marker, so only lines 1 to 3 are read as player names. A
			// name listed twice is paid twice.
			for (int i = 1; i < 4; i++) {
				if (!s.getLine(i).isEmpty ()) {
					playerNames.add (s.getLine(i));
				}
			}
		}

		// Integer division does not happen here because cost is a double. With no names on any
		// extension sign the divisor is 0, which gives Infinity for a positive cost and NaN for a
		// cost of 0. Either value then passes through round.
		double perPlayer = cost / playerNames.size ();
		// Each share is cut down to whole cents, never rounded up. For example, 10.00 split among
		// 3 players is 3.333..., which becomes 3.33. The leftover 0.01 is withdrawn from the payer
		// but deposited to no one.
		perPlayer = this.round (perPlayer);

		for (String playerName : playerNames) {
			Player receiver = player.getServer().getPlayerExact(playerName);
			if (receiver != null) {
				Communications.sendMessage ("recieve-payment", receiver, new NamedString ("amount", perPlayer),
						new NamedString ("total", cost), new NamedString ("from", player.getDisplayName ()));
			}
			// The deposit is made by name whether or not that player is online. Only the message
			// depends on the player being found.
			SignCart.econ.depositPlayer (playerName, perPlayer);
		}

		Communications.sendMessage (msg, player, new NamedString("total", cost));
	}

	/**
	 * Truncates the given double to two decimal places
	 * @param value
	 * @return The truncated value
	 */
	private double round (double value) {
		// The cast to int truncates toward zero, so 2.999 becomes 2.99 and -1.555 becomes -1.55.
		// Values above about 21474836.47 overflow the int and clamp to Integer.MAX_VALUE / 100.0.
		return  ((int)(value * 100)) / 100.0;
	}

	/**
	 * Sends debug information about the given misconfigured sign
	 * 
	 * @param sign
	 * @param player
	 * @param reason
	 */
	public void debugInfo(Sign sign, String player, String reason) {
		Communications.sendMessage ("misconfigured-sign", 
			new NamedString ("player", player), new NamedString ("x", sign.getX ()), new NamedString ("y", sign.getY ()),
			new NamedString ("z", sign.getZ()), new NamedString ("reason", reason));
	}

	/**
	 * Gets the sign the given player is looking at, checking to assure that it
	 * is a sign of one of the accepted types.
	 * 
	 * @param player
	 * @param noRider True to accept riderless sign carts
	 * @param regular True to accept regular sign carts
	 * @param ext True to accept sign cart extensions
	 * @param teleport True to accept teleport signs
	 * @return The sign, or null if the player isn't looking at an accepted sign
	 */
	public Sign getSignTarget (Player player, boolean noRider, boolean regular, boolean ext, boolean teleport) {
		// A null set of transparent blocks means only air is seen through, out to 5 blocks.
		Block target = player.getTargetBlock (null, 5);
		if (target == null) {
			return null;
		}

		BlockState state = target.getState ();
		if (!(state instanceof Sign)) {
			Communications.sendMessage ("not-looking-at-a-sign", player);
			return null;
		}

		Sign sign = (Sign) state;
		// A sign is accepted if it matches any enabled type. One sign may satisfy more than one
		// marker.
		if ((noRider && this.isNoRider(sign.getLines ())) ||
			(regular && this.isRegularSignCart (sign.getLines ())) ||
			(ext && this.isSignCartExtension (sign.getLines ())) ||
			(teleport && this.isTeleportSign (sign.getLines ()))) {
			return sign;
		}

		Communications.sendMessage ("not-looking-at-a-sign", player);
		return null;
	}

	/**
	 * Gets the cost of the sign as indicated by it's cost line,
	 * or returns the specified default value if it isn't configured,
	 * warning the player in such cases. Players are always warned if
	 * the value is invalid
	 * @param sign
	 * @param player The player name, only used for debug info
	 * @param defaultValue
	 * @return The cost
	 */
	public double getCost (Sign sign, String player, double defaultValue) {
		String line2 = sign.getLine (1);
		// Any text before the first "$" is dropped, so "Cost $5" parses as "$5". When "$" is at
		// index 0 the line is kept as it is.
		if (line2.indexOf ("$") > 0) {
			line2 = line2.substring (line2.indexOf("$"));
		}
		if (!line2.startsWith ("$")) {
			this.debugInfo (sign, player, "Missing dollar sign");
			return defaultValue;
		}
		else if (line2.length () < 2) {
			this.debugInfo (sign, player, "Missing cost");
			return defaultValue;
		}

		double cost = -1.0d;
		try {
			// Double.valueOf also accepts forms like "1e3" and "NaN", so NaN, infinity and
			// negative values are checked separately afterwards.
			cost = Double.valueOf (line2.substring(1));
			// A cost of 0 is accepted. Only negative, NaN and infinite values fall back to the
			// default.
			if (Double.isNaN (cost) || Double.isInfinite (cost) || cost < 0) {
				this.debugInfo (sign, player, "Invalid cost '" + line2 + "'");
				return defaultValue;
			}
			return cost;
		} 
		catch (NumberFormatException ex) {
			this.debugInfo (sign, player, "Invalid cost '" + line2 + "'");
			return defaultValue;
		}
	}

	/**
	 * Parses a redstone sign. If an error occurs parsing the sign, debugInfo
	 * is called with the player name being "redstone".
	 * 
	 * @param sign
	 * @param debug True to enable debug information, false to disable it
	 * @return The parsed info, or null if the sign is invalid
	 */
	public SignCartRedstoneInfo parseRedstoneInfo (Sign sign, boolean debug) {
		SignCartRedstoneInfo res = new SignCartRedstoneInfo();

		res.world = sign.getWorld ();

		String line2 = sign.getLine(1);
		if (line2.indexOf ("$") > 0) {
			line2 = line2.substring (line2.indexOf("$"));
		}
		if (!line2.startsWith ("$")) {
			if (debug) {
				this.debugInfo (sign, "redstone", "Missing dollar sign");
			}
			return null;
		}
		else if (line2.length () < 2) {
			if (debug) {
				this.debugInfo (sign, "redstone", "No cost specified");
			}
			return null;
		}

		try {
			res.cost = Double.valueOf (line2.substring(1));
		}
		catch (NumberFormatException ex) {
			if (debug) {
				this.debugInfo (sign, "redstone", "Invalid cost '" + line2 + "'");
			}
			return null;
		}
		if (Double.isNaN (res.cost) || Double.isInfinite (res.cost) || res.cost < 0) {
			if (debug) {
				this.debugInfo (sign, "redstone", "Invalid cost '" + line2 + "'");
			}
			return null;
		}

		String line3 = sign.getLine (2);
		// The separator must be exactly "; " with a single space, for example "5; 100". A plain
		// ";" gives one part and the sign is rejected.
		String[] split = line3.split ("; ");
		if (split.length != 2) {
			if (debug) {
				this.debugInfo (sign, "redstone", "Line 3 does not match 'radius; x'");
			}
			return null;
		}

		try {
			res.radius = Double.valueOf (split[0]);
			res.x = Double.valueOf (split[1]);
		}
		catch (NumberFormatException ex) {
			if (debug) {
				this.debugInfo (sign, "redstone", "Line 3 does not match 'radius; x'");
			}
			return null;
		}

		String line4 = sign.getLine (3);
		// Line 3 must be exactly two numbers split by one space, for example "64 -20". A double
		// space yields an empty part and the sign is rejected.
		split = line4.split (" ");
		if (split.length != 2) {
			if (debug) {
				this.debugInfo (sign, "redstone", "Line 4 does not match 'y z'");
			}
			return null;
		}

		try {
			res.y = Double.valueOf (split[0]);
			res.z = Double.valueOf (split[1]);
		}
		catch (NumberFormatException ex) {
			if (debug) {
				this.debugInfo (sign, "redstone", "Line 4 does not match 'y z'");
			}
			return null;
		}

		return res;
	}

	/**
	 * Gets the registered sign cart rider that is associated with the given 
	 * player. Returns null if the player has no known sign cart rider.
	 * @param player The player being searched for
	 * @return Rider they are associated with, or null
	 */
	public SignCartRider getRegistered (Player player) {
		SignCartRider registered = null;

		// The search runs under the list's lock so that iteration does not clash with other code
		// that holds the same lock while changing it.
		synchronized (this.plugin.remembered) {
			for (SignCartRider rider : this.plugin.remembered) {
				// Riderless entries have no player, so the null check skips them.
				if (rider.player != null && rider.player.equals (player)) {
					registered = rider;
					break;
				}
			}
			return registered;
		}
	}

	/**
	 * Gets the registered sign cart rider that is associated with the given
	 * entity. Returns null if the entity has no known rider.
	 * 
	 * @param rightClicked
	 * @return Rider the entity is associated with, or null
	 */
	public SignCartRider getRegistered (Entity rightClicked) {
		SignCartRider registered = null;

		synchronized (this.plugin.remembered) {
			for (SignCartRider rider : this.plugin.remembered) {
				if (rider.minecart != null && rider.minecart.equals (rightClicked)) {
					registered = rider;
					break;
				}
			}
			return registered;
		}
	}

	/**
	 * Checks if we can spawn another cart at the current time. This basically
	 * just checks that some time has passed as configured by delay-between-uses
	 * 
	 * Sends a message to the sender if we can't spawn a cart
	 * 
	 * @param sender non-null to send rate limit message to.
	 * @return True if we can spawn a cart, False if a cart was spawned too recently
	 */
	public boolean canSpawnCart (CommandSender sender) {
		// The wait is in milliseconds. The timestamp is updated only on success, so rejected calls
		// do not extend the wait. A lastCartSpawned of 0 lets the first call through.
		if (System.currentTimeMillis() - this.lastCartSpawned < this.plugin.getConfig().getLong("delay-between-uses")) {
			if (sender != null) {
				Communications.sendMessage ("too-soon", sender);
			}
			return false;
		}
		else {
			// This check also records the spawn, so a caller must not call it just to test and
			// then not spawn.
			this.lastCartSpawned = System.currentTimeMillis();
			return true;
		}
	}
}

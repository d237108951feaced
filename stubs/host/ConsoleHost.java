/* Stand-in for a server's console: starts the stand-in server with the in-memory economy, loads SignCart from
 * plugin.yml and runs one host action a line from standard input (the README lists them). */
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Minecart;
import org.bukkit.entity.Player;
import org.bukkit.entity.Vehicle;
import org.bukkit.entity.minecart.PoweredMinecart;
import org.bukkit.entity.minecart.StorageMinecart;

/**
 * Reads actions until the input ends or "stop", which disables the plug-in.
 */
public class ConsoleHost {
	private final Server server = new Server();
	private final World world = server.getWorld();
	private final MemoryEconomy economy = new MemoryEconomy();
	private final Map<CommandSender, Integer> read = new LinkedHashMap<>();
	private Set<Entity> carts = new HashSet<>();

	public static void main(String[] args) throws Exception {
		new ConsoleHost().run(new BufferedReader(new InputStreamReader(System.in)));
	}

	private void run(BufferedReader in) throws Exception {
		server.getServicesManager().register(Economy.class, economy);
		read.put(server.getConsoleSender(), 0);
		Logger log = Logger.getLogger("SignCart");
		log.setUseParentHandlers(false);
		log.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				System.out.println("[SignCart] " + record.getLevel() + ": " + record.getMessage()
						+ (record.getThrown() != null ? " (" + record.getThrown() + ")" : ""));
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		server.loadPlugin();
		report();
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			try {
				act(line.trim().split(" +"), line.trim());
			} catch (RuntimeException e) {
				System.out.println("? " + e);
			}
			report();
		}
		server.disablePlugin();
		report();
	}

	private void act(String[] w, String line) throws InterruptedException {
		if (w.length > 1 && w[1].startsWith("/")) {
			CommandSender sender = w[0].equals("console") ? server.getConsoleSender() : player(w[0]);
			server.dispatchCommand(sender, line.substring(line.indexOf('/')));
			return;
		}
		switch (w[0]) {
			case "join":
				String[] permissions = Arrays.copyOfRange(w, 5, w.length);
				read.put(server.join(w[1], new Location(world, num(w[2]), num(w[3]), num(w[4])),
						Arrays.asList(permissions).contains("op") ? new String[] {"*"} : permissions), 0);
				break;
			case "money":
				economy.setBalance(w[1], num(w[2]));
				break;
			case "block":
				Block block = block(w, 1);
				block.setType(Material.valueOf(w[4].toUpperCase()));
				if (w.length > 5) {
					block.setFacing(BlockFace.valueOf(w[5].toUpperCase()));
					block.setLines(lines(line));
				}
				break;
			case "sign":
				server.placeSign(player(w[1]), (int) num(w[2]), (int) num(w[3]), (int) num(w[4]),
						BlockFace.valueOf(w[5].toUpperCase()), lines(line));
				break;
			case "look":
				player(w[1]).lookAt(w[2].equals("none") ? null : block(w, 2));
				break;
			case "punch":
				server.punch(player(w[1]), block(w, 2));
				break;
			case "power":
				server.power(block(w, 1));
				break;
			case "unpower":
				server.unpower(block(w, 1));
				break;
			case "tick":
				for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) {
					server.tick();
				}
				break;
			case "wait":
				Thread.sleep(Long.parseLong(w[1]));
				break;
			case "collide":
				server.collide(cart(w[1]));
				break;
			case "leave":
				server.dismount(player(w[1]));
				break;
			case "rightclick":
				server.rightClick(player(w[1]), cart(w[2]));
				break;
			case "damage":
				server.damage(player(w[1]), cart(w[2]));
				break;
			case "quit":
				server.quit(player(w[1]));
				break;
			case "show":
				show();
				break;
			default:
				System.out.println("? unknown action " + w[0]);
		}
	}

	/** The four sign lines after the sixth word, split at "|". */
	private static String[] lines(String line) {
		String[] words = line.split(" +", 7);
		String[] lines = Arrays.copyOf(words.length > 6 ? words[6].split("\\|", -1) : new String[0], 4);
		for (int i = 0; i < lines.length; i++) {
			lines[i] = lines[i] == null ? "" : lines[i];
		}
		return lines;
	}

	private static double num(String text) {
		return Double.parseDouble(text);
	}

	private Block block(String[] w, int from) {
		return world.getBlockAt((int) num(w[from]), (int) num(w[from + 1]), (int) num(w[from + 2]));
	}

	private Player player(String name) {
		Player player = server.getPlayerExact(name);
		if (player == null) {
			throw new IllegalArgumentException("no player " + name + " online");
		}
		return player;
	}

	/** A cart by its number, or the one a player rides. */
	private Vehicle cart(String which) {
		for (Entity entity : world.getEntities()) {
			if (entity instanceof Vehicle && (String.valueOf(entity.getEntityId()).equals(which)
					|| entity.getPassenger() != null && entity.getPassenger() == server.getPlayerExact(which))) {
				return (Vehicle) entity;
			}
		}
		throw new IllegalArgumentException("no cart " + which);
	}

	/** Prints the messages each sender got, and the carts that spawned or were removed. */
	private void report() {
		for (Map.Entry<CommandSender, Integer> seen : read.entrySet()) {
			List<String> messages = seen.getKey() instanceof Player ? ((Player) seen.getKey()).getMessages()
					: server.getConsoleSender().getMessages();
			for (String message : messages.subList(seen.getValue(), messages.size())) {
				System.out.println("[" + seen.getKey().getName() + "] " + message);
			}
			seen.setValue(messages.size());
		}
		Set<Entity> now = new HashSet<>();
		for (Entity entity : world.getEntities()) {
			if (entity instanceof Minecart) {
				now.add(entity);
				if (!carts.contains(entity)) {
					System.out.println("+ cart " + describe((Minecart) entity));
				}
			}
		}
		for (Entity gone : carts) {
			if (!now.contains(gone)) {
				System.out.println("- cart " + gone.getEntityId() + " removed");
			}
		}
		carts = now;
	}

	private void show() {
		for (Block block : world.getBlocks()) {
			if (block.getType() != Material.AIR) {
				System.out.println("block " + block.getX() + " " + block.getY() + " " + block.getZ() + " " + block.getType()
						+ (block.getType() == Material.WALL_SIGN ? " " + block.getFacing() + " " + Arrays.toString(block.getLines()) : ""));
			}
		}
		for (Entity entity : world.getEntities()) {
			if (entity instanceof Minecart) {
				System.out.println("cart " + describe((Minecart) entity));
			}
		}
		for (Player player : server.getOnlinePlayers()) {
			System.out.println("player " + player.getName() + " at " + player.getLocation() + ", $" + economy.getBalance(player.getName())
					+ (player.getActivePotionEffects().isEmpty() ? "" : ", " + player.getActivePotionEffects()));
		}
	}

	private static String describe(Minecart cart) {
		List<String> parts = new ArrayList<>(Arrays.asList(cart.getEntityId() + " " + cart.getType(), "at " + cart.getLocation(),
				"velocity " + cart.getVelocity()));
		if (cart.getPassenger() instanceof Player) {
			parts.add("rider " + ((Player) cart.getPassenger()).getName());
		}
		if (!cart.isSlowWhenEmpty()) {
			parts.add("keeps speed when empty");
		}
		if (cart instanceof StorageMinecart) {
			parts.add("contents " + ((StorageMinecart) cart).getInventory().getContents());
		}
		if (cart instanceof PoweredMinecart) {
			PoweredMinecart furnace = (PoweredMinecart) cart;
			parts.add("fuel " + furnace.getFuel() + ", push " + furnace.getPushX() + "," + furnace.getPushZ());
		}
		return String.join(", ", parts);
	}
}

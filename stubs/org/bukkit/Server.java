/* Stand-in for a Minecraft server with the Bukkit API (no registry here serves one): one world in memory, the plug-in
 * that plugin.yml names, and the host actions by which players' acts become events. */
package org.bukkit;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.vehicle.VehicleBlockCollisionEvent;
import org.bukkit.event.vehicle.VehicleDamageEvent;
import org.bukkit.event.vehicle.VehicleUpdateEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * The server: its world, online players, plug-in manager, services and console.
 */
public class Server {
	private final World world = new World(this);
	private final Map<String, Player> players = new LinkedHashMap<>();
	private final PluginManager pluginManager = new PluginManager();
	private final ServicesManager servicesManager = new ServicesManager();
	private final ConsoleCommandSender console = new ConsoleCommandSender();
	private JavaPlugin plugin;
	private Map<String, Map<String, Object>> commands;

	public World getWorld() {
		return world;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	public JavaPlugin getPlugin() {
		return plugin;
	}

	/** @return the online player of that name, or null */
	public Player getPlayerExact(String name) {
		return players.get(name.toLowerCase());
	}

	public Collection<Player> getOnlinePlayers() {
		// A modifiable copy, unlike Bukkit, which returns an unmodifiable view.
		return new ArrayList<>(players.values());
	}

	/**
	 * Loads the plug-in that plugin.yml on the class path names, in a class loader of its own as
	 * a server does, and calls onLoad, then onEnable.
	 */
	@SuppressWarnings("unchecked")
	public JavaPlugin loadPlugin() throws ReflectiveOperationException, IOException {
		URL description = Server.class.getClassLoader().getResource("plugin.yml");
		Map<String, Object> yml;
		try (InputStream in = description.openStream()) {
			yml = new Yaml().load(in);
		}
		String main = (String) yml.get("main");
		String root = description.toString();
		ClassLoader loader = new PluginClassLoader(new URL(root.substring(0, root.length() - "plugin.yml".length())),
				main.substring(0, main.lastIndexOf('.') + 1));
		plugin = (JavaPlugin) loader.loadClass(main).getDeclaredConstructor().newInstance();
		plugin.init(this, (String) yml.get("name"));
		commands = (Map<String, Map<String, Object>>) yml.get("commands");
		plugin.onLoad();
		pluginManager.enablePlugin(plugin);
		return plugin;
	}

	/** Disables the plug-in, as a server does when it stops. */
	public void disablePlugin() {
		pluginManager.disablePlugin(plugin);
	}

	/**
	 * Runs a typed command ("/signcart 5") for the sender; sends plugin.yml's usage when the
	 * plug-in's onCommand returns false.
	 */
	public boolean dispatchCommand(CommandSender sender, String line) {
		String[] words = line.trim().replaceFirst("^/", "").split(" +");
		String label = words[0];
		Map<String, Object> command = commands == null ? null : commands.get(label.toLowerCase());
		if (command == null || !plugin.isEnabled()) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
			return false;
		}
		try {
			if (!plugin.onCommand(sender, new Command(label.toLowerCase()), label, Arrays.copyOfRange(words, 1, words.length))
					&& command.get("usage") != null) {
				sender.sendMessage(command.get("usage").toString().replace("<command>", label));
			}
		} catch (RuntimeException e) {
			sender.sendMessage("An internal error occurred while attempting to perform this command");
			plugin.getLogger().log(Level.SEVERE, "Exception executing command '" + label + "'", e);
		}
		return true;
	}

	// Host actions: what players and the world do, turned into events.

	/** A player joins at a place with the given permissions ("*" for all). */
	public Player join(String name, Location at, String... permissions) {
		Player player = new Player(name, at, permissions);
		// No PlayerJoinEvent is called, unlike a Bukkit server, which calls one for every player
		// who joins.
		players.put(name.toLowerCase(), player);
		return player;
	}

	/** A player places a sign: the block becomes a wall sign, then its lines are written unless the event is cancelled. */
	public Block placeSign(Player player, int x, int y, int z, BlockFace facing, String... lines) {
		Block block = world.getBlockAt(x, y, z);
		block.setType(Material.WALL_SIGN);
		block.setFacing(facing);
		String[] written = Arrays.copyOf(lines, 4);
		for (int i = 0; i < written.length; i++) {
			written[i] = written[i] == null ? "" : written[i];
		}
		SignChangeEvent event = new SignChangeEvent(block, player, written);
		pluginManager.callEvent(event);
		if (!event.isCancelled()) {
			block.setLines(event.getLines());
		}
		return block;
	}

	/** A player punches a block. */
	public void punch(Player player, Block block) {
		pluginManager.callEvent(new PlayerInteractEvent(player, block));
	}

	/** A block is powered by redstone. */
	public void power(Block block) {
		pluginManager.callEvent(new BlockRedstoneEvent(block, 0, 15));
	}

	/** A powered block loses its power. */
	public void unpower(Block block) {
		pluginManager.callEvent(new BlockRedstoneEvent(block, 15, 0));
	}

	/** A server tick: an update event for every vehicle. */
	public void tick() {
		for (Entity entity : world.getEntities()) {
			if (entity instanceof Vehicle && !entity.isDead()) {
				pluginManager.callEvent(new VehicleUpdateEvent((Vehicle) entity));
			}
		}
	}

	/** A vehicle runs into a block: it stops, then the collision event. */
	public void collide(Vehicle vehicle) {
		vehicle.setVelocity(new org.bukkit.util.Vector(0, 0, 0));
		pluginManager.callEvent(new VehicleBlockCollisionEvent(vehicle));
	}

	/** A player right-clicks an entity: unless cancelled, they get into an empty vehicle. */
	public void rightClick(Player player, Entity entity) {
		PlayerInteractEntityEvent event = new PlayerInteractEntityEvent(player, entity);
		pluginManager.callEvent(event);
		if (!event.isCancelled() && entity instanceof Vehicle && entity.isEmpty()) {
			// No VehicleEnterEvent is called first, unlike a Bukkit server, where a listener can
			// cancel the entry.
			entity.setPassenger(player);
		}
	}

	/** A player hits a vehicle: unless cancelled, it breaks. */
	public void damage(Player player, Vehicle vehicle) {
		VehicleDamageEvent event = new VehicleDamageEvent(vehicle);
		pluginManager.callEvent(event);
		if (!event.isCancelled()) {
			// Removed without a VehicleDestroyEvent, which a Bukkit server calls before a vehicle
			// breaks.
			vehicle.remove();
		}
	}

	/** A player gets out of their vehicle. */
	public void dismount(Player player) {
		if (player.getVehicle() != null) {
			// No VehicleExitEvent is called, unlike a Bukkit server.
			player.getVehicle().eject();
		}
	}

	/** A player quits: the quit event, then they leave the world. */
	public void quit(Player player) {
		pluginManager.callEvent(new PlayerQuitEvent(player));
		player.remove();
		players.remove(player.getName().toLowerCase());
	}

	/**
	 * Loads the plug-in's own classes itself, so that each server starts them afresh; all other
	 * classes come from the server.
	 */
	private static class PluginClassLoader extends URLClassLoader {
		private final String pluginPackage;

		PluginClassLoader(URL root, String pluginPackage) {
			super(new URL[] {root}, Server.class.getClassLoader());
			this.pluginPackage = pluginPackage;
		}

		@Override
		protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			if (!name.startsWith(pluginPackage)) {
				return super.loadClass(name, resolve);
			}
			synchronized (getClassLoadingLock(name)) {
				Class<?> loaded = findLoadedClass(name);
				return loaded != null ? loaded : findClass(name);
			}
		}
	}
}

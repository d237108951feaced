/*
 * Base class for both test classes. Before each test it deletes config.yml, routes the SignCart
 * logger into logs, and starts a fresh server whose in-memory economy is registered before the
 * plug-in loads. The helpers place blocks and signs, run commands and read back messages, carts
 * and log records. After each test the plug-in is disabled if it is still enabled, and the handler
 * is removed.
 */
package com.github.selnolio.signcart;

import host.MemoryEconomy;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Minecart;
import org.bukkit.entity.Player;
import org.junit.After;
import org.junit.Before;

/**
 * Starts the stand-in server with the economy and SignCart loaded from plugin.yml, as a host
 * does, and keeps what the plug-in logs.
 */
public abstract class ServerFixture {
	/**
	 * A relative path, so it resolves under the directory the tests run in.
	 */
	protected static final File CONFIG = new File("plugins/SignCart/config.yml");

	protected Server server;
	protected World world;
	protected MemoryEconomy economy;
	/**
	 * Filled by the handler while it is attached; tests may clear it to look only at later
	 * records.
	 */
	protected final List<LogRecord> logs = new ArrayList<>();

	private final Logger logger = Logger.getLogger("SignCart");
	private final Handler handler = new Handler() {
		@Override
		public void publish(LogRecord record) {
			logs.add(record);
		}

		@Override
		public void flush() {
		}

		@Override
		public void close() {
		}
	};

	@Before
	public void setUp() throws Exception {
		CONFIG.delete();
		// Records are kept away from the parent handlers, and level ALL lets FINE records through
		// for the tests that check them.
		logger.setUseParentHandlers(false);
		logger.setLevel(Level.ALL);
		// Attached before start, so the messages logged while enabling are caught.
		logger.addHandler(handler);
		start(null);
	}

	@After
	public void tearDown() {
		stop();
		logger.removeHandler(handler);
	}

	/** Starts a server, first writing config.yml when given. */
	protected void start(String config) throws Exception {
		if (config != null) {
			CONFIG.getParentFile().mkdirs();
			Files.write(CONFIG.toPath(), config.getBytes(StandardCharsets.UTF_8));
		}
		server = new Server();
		world = server.getWorld();
		economy = new MemoryEconomy();
		// Registered before loadPlugin; disablesItselfWithoutAnEconomy shows that a server without
		// it ends with the plug-in disabled.
		server.getServicesManager().register(Economy.class, economy);
		server.loadPlugin();
	}

	protected void restart(String config) throws Exception {
		stop();
		start(config);
	}

	protected void stop() {
		// The checks let stop run after a test that already disabled the plug-in, or after a
		// plug-in that disabled itself.
		if (server != null && server.getPlugin() != null && server.getPlugin().isEnabled()) {
			server.disablePlugin();
		}
	}

	protected Player join(String name, int x, int y, int z, String... permissions) {
		return server.join(name, new Location(world, x, y, z), permissions);
	}

	protected Block sign(Player player, int x, int y, int z, BlockFace facing, String... lines) {
		return server.placeSign(player, x, y, z, facing, lines);
	}

	/** Writes a sign straight into the world, as one that was there before. */
	protected Block existingSign(int x, int y, int z, String... lines) {
		Block block = world.getBlockAt(x, y, z);
		// The type and lines are set directly, without placing the sign, so any rewrite done on
		// placement is skipped.
		block.setType(Material.WALL_SIGN);
		block.setLines(lines);
		return block;
	}

	protected void rail(int x, int y, int z) {
		world.getBlockAt(x, y, z).setType(Material.RAILS);
	}

	protected void command(Player player, String line) {
		server.dispatchCommand(player, line);
	}

	protected String last(Player player) {
		List<String> messages = player.getMessages();
		// Gives null when the player has received no messages.
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	protected List<Minecart> carts() {
		List<Minecart> carts = new ArrayList<>();
		for (Entity entity : world.getEntities()) {
			if (entity instanceof Minecart) {
				carts.add((Minecart) entity);
			}
		}
		return carts;
	}

	protected boolean logged(Level level, String text) {
		for (LogRecord record : logs) {
			if (record.getLevel() == level && record.getMessage().contains(text)) {
				return true;
			}
		}
		return false;
	}

	protected static String at(Entity entity) {
		return entity.getLocation().toString();
	}
}

/* Stand-in for the Bukkit API (no registry here serves it): a plug-in's base class, its config kept in plugins/<name>/config.yml. */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * A plug-in that the server loads from its plugin.yml.
 */
public abstract class JavaPlugin {
	private Server server;
	private String name;
	private boolean enabled;
	private FileConfiguration config;

	/** Called by the server that loads the plug-in, before onLoad. */
	public final void init(Server server, String name) {
		this.server = server;
		this.name = name;
	}

	public Server getServer() {
		return server;
	}

	public String getName() {
		return name;
	}

	public Logger getLogger() {
		return Logger.getLogger(name);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** @return the plug-in's own bundled file, or null */
	public InputStream getResource(String filename) {
		return getClass().getClassLoader().getResourceAsStream(filename);
	}

	public FileConfiguration getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}

	/** Reads plugins/<name>/config.yml when present, with the bundled config.yml as defaults. */
	public void reloadConfig() {
		try (InputStream bundled = getResource("config.yml")) {
			FileConfiguration defaults = new FileConfiguration(bundled, null);
			File file = configFile();
			if (file.exists()) {
				try (InputStream in = new FileInputStream(file)) {
					config = new FileConfiguration(in, defaults);
				}
			} else {
				config = new FileConfiguration(null, defaults);
			}
		} catch (IOException e) {
			// A read error throws here, while Bukkit logs it and goes on.
			throw new IllegalStateException("Cannot read the config of " + name, e);
		}
	}

	/** Writes the loaded config to plugins/<name>/config.yml. */
	public void saveConfig() {
		try {
			File file = configFile();
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), getConfig().saveToString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			getLogger().log(Level.SEVERE, "Could not save config to " + configFile(), e);
		}
	}

	private File configFile() {
		return new File(new File("plugins", name), "config.yml");
	}

	public void onLoad() {
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}

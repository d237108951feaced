/*
 * Bukkit plugin entry point that wires the plugin's parts together on enable and tears them down
 * on disable. Enabling needs a Vault economy provider; without one the plugin disables itself. The
 * shared list of remembered riders, the command handler and the utilities are created here and
 * handed this plugin, and commands the server receives go straight to the command handler. Saving
 * the config is split into extracting the default file and writing the loaded settings.
 */
package com.github.selnolio.signcart;

import com.github.selnolio.signcart.commands.SignCartCommands;
import com.github.selnolio.signcart.listener.BlockRedstoneEventListener;
import com.github.selnolio.signcart.listener.CleanupListener;
import com.github.selnolio.signcart.listener.PlayerInteractListener;
import com.github.selnolio.signcart.listener.PlayerLeaveMinecartListener;
import com.github.selnolio.signcart.listener.SignCartRideOverListener;
import com.github.selnolio.signcart.listener.SignChangeListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * SignCart plugin for Bukkit.
 */
public class SignCart extends JavaPlugin {
	
	/**
	 * Static so other classes can reach it; set only by setupEconomy and left null when no
	 * provider is registered.
	 */
	public static Economy econ = null;
	
	/**
	 * Synchronized list of riders that are cleaned up and dropped when the plugin disables; null
	 * if enabling stopped at the economy check.
	 */
	public List<SignCartRider> remembered;
	public SignCartUtils utils;

	private File readFolder;
	public SignCartCommands commands;

	@Override
	public void onEnable() {
		// Must come first, since every Communications.sendMessage call, including the failure
		// message just below, reads its text from this plugin's config.
		Communications.setPlugin(this);
		
		if(!setupEconomy()) {
			Communications.sendMessage(Communications.SETUP_ECONOMY_FAIL);
			getServer().getPluginManager().disablePlugin(this);
			return;
		}
		
		// Set before the saveConfig call at the end of onEnable, which extracts config.yml into
		// this folder.
		readFolder = new File("plugins/SignCart/");

		remembered = Collections.synchronizedList(new ArrayList<SignCartRider>());
		commands = new SignCartCommands(this);
		utils = new SignCartUtils(this);
		registerEvents(getServer().getPluginManager());
		Communications.sendMessage(Communications.ENABLED);
		// Because saveConfig is overridden, this extracts config.yml rather than writing the
		// loaded settings.
		saveConfig();
	}
	
	private void registerEvents(PluginManager pm) {
		pm.registerEvents(new SignChangeListener(this), this);
		pm.registerEvents(new PlayerInteractListener(this), this);
		pm.registerEvents(new BlockRedstoneEventListener(this), this);
		pm.registerEvents(new PlayerLeaveMinecartListener(this), this);
		pm.registerEvents(new SignCartRideOverListener(this), this);
		pm.registerEvents(new CleanupListener(this), this);
	}

	private boolean setupEconomy() {
        RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.economy.Economy.class);
        if (economyProvider != null) {
            econ = economyProvider.getProvider();
        }

        // True only when a provider was registered and returned a non-null Economy.
        return (econ != null);
    }

	@Override
	public void onDisable() {
		// Iteration over a synchronized list must hold its lock, or concurrent changes could break
		// the loop. The list is not there when enabling failed before it was made.
		if(remembered != null) {
			synchronized(remembered) {
				for(SignCartRider rider : remembered) {
					rider.cleanup();
				}
				remembered.clear();
			}
		}
		
		Communications.sendMessage(Communications.DISABLED);
	}

	@Override
	public boolean onCommand(CommandSender sender, Command command,
			String label, String[] args) {
		return commands.handleCommand(sender, command, label, args);
	}
	
	/**
	 * Extracts config.yml into the plugin folder instead of saving the
	 * loaded configuration.
	 */
	@Override
	public void saveConfig() {
		PluginFileUtil.extractFile(this, readFolder, "config.yml");
	}
	
	/**
	 * Saves the loaded configuration through JavaPlugin's own saveConfig.
	 */
	public void realSaveConfig() {
		super.saveConfig();
	}

}

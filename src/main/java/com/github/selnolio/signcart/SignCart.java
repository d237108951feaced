package com.github.selnolio.signcart;

import com.github.selnolio.signcart.commands.SignCartCommands;
import com.github.selnolio.signcart.listener.BlockRedstoneEventListener;
import com.github.selnolio.signcart.listener.CleanupListener;
import com.github.selnolio.signcart.listener.PlayerInteractListener;
import com.github.selnolio.signcart.listener.PlayerLeaveMinecartListener;
import com.github.selnolio.signcart.listener.SignCartRideOverListener;
import com.github.selnolio.signcart.listener.SignChangeListener;
import com.github.selnolio.signcart.listener.TeleportSignListener;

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
 * Main plugin class that sets up the economy, commands and listeners and
 * passes control to the other handlers.
 * 
 */
public class SignCart extends JavaPlugin {
    /**
     * Reference to vault.
     */
    public static Economy econ = null;
    
    /**
     * Keeps track of all the signcarts we have made.
     */
    public List<SignCartRider> remembered;
    /**
     * Various useful utilities for dealing with the signcart.
     */
    public SignCartUtils utils;
    
    private File readFolder;
    
    /**
     * For executing various commands
     */
    public SignCartCommands commands;
    
    @Override
    public void onEnable() {
        Communications.setPlugin(this);
        // Without an economy provider the plugin disables itself before any list, commands or
        // listeners are set up.
        if(!setupEconomy()) {
            Communications.sendMessage("setup-economy-fail");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        readFolder = new File("plugins/SignCart/");
        // The list is synchronized because riders may be added from several places; iteration
        // still needs an explicit lock.
        remembered = Collections.synchronizedList(new ArrayList<SignCartRider>());
        commands = new SignCartCommands(this);
        utils = new SignCartUtils(this);
        registerEvents(getServer().getPluginManager());
        Communications.sendMessage("enabled");
        
        // This calls the overridden saveConfig, which only extracts the default config file and
        // does not write current settings.
        saveConfig();
    }
    
    /**
     * Every listener receives this plugin instance, so they must be registered after remembered,
     * commands and utils exist.
     */
    private void registerEvents(PluginManager pm) {
        pm.registerEvents(new SignChangeListener(this), this);
        pm.registerEvents(new PlayerInteractListener(this), this);
        pm.registerEvents(new BlockRedstoneEventListener(this), this);
        pm.registerEvents(new PlayerLeaveMinecartListener(this), this);
        pm.registerEvents(new SignCartRideOverListener(this), this);
        pm.registerEvents(new CleanupListener(this), this);
        pm.registerEvents(new TeleportSignListener(this), this);
    }
    
    /**
     * Attempts to get vault running.
     * @return true if it started, false otherwise
     */
    private boolean setupEconomy() {
        RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.economy.Economy.class);
        if (economyProvider != null) {
                // econ stays null when no provider is registered, which makes setup report
                // failure.
                econ = economyProvider.getProvider();
        }
        if(econ != null) return true;
        
        return false;
    }
    
    @Override
    public void onDisable() {
        // Not set when enabling failed before the list was created
        if(remembered != null) {
            // Iterating a synchronized list requires holding its lock, or concurrent changes can
            // break the loop.
            synchronized(remembered) {
                for(SignCartRider rider : remembered) {
                    rider.cleanup();
                }
                remembered.clear();
            }
        }
        
        Communications.sendMessage("disabled");
    }
    
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // This assumes onEnable completed; after an economy failure commands is still null.
        return commands.handleCommand(sender, command, label, args);
    }

    
    @Override
    public void saveConfig() {
        // Config saving is redirected to extracting config.yml into plugins/SignCart, so existing
        // values are not overwritten by in-memory ones.
        PluginFileUtil.extractFile(this, readFolder, "config.yml");
    }
    
    /**
     * Writes the current configuration, since the overridden saveConfig only
     * extracts the default config file.
     */
    public void realSaveConfig() {
        super.saveConfig();
    }
    
    @Override
    public void onLoad() {
        super.onLoad();
        // Names are loaded at load time so sign lines can be matched before the plugin is enabled.
        doSpecialConfig();
    }
    
    @Override
    public void reloadConfig() {
        super.reloadConfig();
        
        // Reloading must reapply the names, since they are copied into the enum rather than read
        // from the config each time.
        doSpecialConfig();
    }
    
    /**
     * Applies configuration values that need extra handling, such as the
     * riderless cart names.
     */
    public void doSpecialConfig() {
        RiderlessType.updateNames(getConfig());
    }
}

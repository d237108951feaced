/*
 * A Bukkit plugin that needs a Vault economy to start, registers a sign event listener and handles
 * the /signcart command. With one argument, the command remembers the player's location, writes
 * that location and the sign's price onto a targeted SignCart sign through SignRedstoneInfo, or
 * writes a cost onto the sign's second line. With two arguments it changes the radius of a sign's
 * stored info, and "ext" commands go to SignCartExtensionUtils. The remembered map links
 * "remember" and "set", so "remember" must come first. Sign headers and messages come from the
 * plugin config.
 */
package com.github.selnolio.signcart;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public final class SignCart extends JavaPlugin {
	
	/**
	 * Set only by setupEconomy during onEnable, so it stays null until a Vault provider has been
	 * found.
	 */
	public static Economy econ;
	
	/**
 	 * Cache for locations the players may want to set
	 */
	public Map<Player, Location> remembered;
	
	public SignCart() {
		// The synchronized wrapper makes each single map operation synchronized.
		this.remembered = Collections.synchronizedMap(new HashMap<Player, Location>());
	}
	
	@Override
	public void onEnable() {
		// The economy check comes before listener registration, so on failure the plugin disables
		// itself and returns without ever registering the listener.
		if (!setupEconomy()) {
            this.getLogger().severe("Disabled due to no Vault dependency found!");
			this.getServer().getPluginManager().disablePlugin(this);
			return;
		}
		
		this.getServer().getPluginManager().registerEvents(new SignEventsListener(this), this);
		getLogger().info("Enabled");
	}

	@Override
	public void onDisable() {
		getLogger().info("Disabled");
	}
	
	public boolean isPlaceMinecartLine(String line) {
		// Only the sign text is lowercased, so the configured header must be lowercase to match. A
		// config value "[cart]" matches a sign line "[Cart] north", while "[Cart]" would match
		// nothing.
		if (line != null && line.toLowerCase().startsWith(this.getConfig().getString("signcart.line1"))) {
			return true;
		}
		return false;
	}
	
	public boolean isMinecartExt(String l1) {
		// Same prefix rule as isPlaceMinecartLine, using the extension header key.
		if (l1 != null && l1.toLowerCase().startsWith(this.getConfig().getString("signcart.ext.line1"))) {
			return true;
		}
		return false;
	}
	
	public int getDefaultCost() {
		return this.getConfig().getInt("default-cost");
	}
	
    /**
     * Called on enable to get an instance of the 
     * currency in question.
     * @return true if successful, false otherwise
     */
    private boolean setupEconomy() {
    	// getRegistration gives null when no plugin has registered an Economy service.
    	RegisteredServiceProvider<Economy> economyProvider = this.getServer().getServicesManager().getRegistration(net.milkbowl.vault.economy.Economy.class);
    	if (economyProvider != null) {
    		econ = economyProvider.getProvider();
    	}
    	
    	return (econ != null);
    }
	
	public String getOnFailMessage() {
		return this.getConfig().getString("signcart.failplace");
	}
	
	public String getOnFailLog() {
		return this.getConfig().getString("signcart.failplacelog");
	}
	
	public String getOnSucceedMessage() {
		return this.getConfig().getString("signcart.onplace");
	}
	
	public void logOnFailMessage(Player player) {
		player.sendMessage(getOnFailMessage());
		// The "<player>" placeholder in the configured log text is replaced by the player's name.
		getLogger().info(getOnFailLog().replace("<player>", player.getName()));
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// Only the signcart command is handled here; any other name falls through to return false.
		if (command.getName().equals("signcart")) {
			if (args.length == 0) {
				sendUsage(sender);
				return true;
			}
			else {
				this.getLogger().info(Arrays.deepToString(args));
				// One-argument forms are "remember", "set" or a plain integer cost.
				if (args.length == 1) {
					if (args[0].equals("remember")) {
						if (!sender.hasPermission("signcart.setlocation")) {
							sender.sendMessage(ChatColor.RED + "You don't have permission");
							return true;
						}
						if (sender instanceof Player) {
							Player player = (Player) sender;
							// A copy is stored, so later changes to the Location object returned
							// here don't alter the remembered one.
							remembered.put(player, player.getLocation().clone());
							sender.sendMessage("SignCart location remembered");
							return true;
						}
						else {
							sender.sendMessage("Unfortunately you have to be a player, otherwise I can't get location info");
							return true;
						}
					}
					else if (args[0].equals("set")) {
						if (!sender.hasPermission("signcart.setlocation")) {
							sender.sendMessage(ChatColor.RED + "You don't have permission");
							return true;
						}
						if (sender instanceof Player) {
							Player player = (Player) sender;
							if (!remembered.containsKey(player)) {
								sender.sendMessage("Use /signcart remember first");
								return true;
							}
							
							// Looks up to 5 blocks along the player's line of sight; the null
							// transparent set means only air is passed through.
							Block target = player.getTargetBlock(null, 5);
							// Returns without any message when no block is found.
							if (target == null) {
								return true;
							}
							
							BlockState bs = target.getState();
							if (!(bs instanceof Sign)) {
								sender.sendMessage("You aren't looking at a sign!");
								return true;
							}
							else {
								Sign sign = (Sign) bs;
								String l1 = sign.getLine(0);
								if (!isPlaceMinecartLine(l1)) {
									sender.sendMessage("That sign is not a SignCart");
									return true;
								}
								
								String l2 = sign.getLine(1);
								if (l2.length() < 2) {
									sender.sendMessage("That sign is not a SignCart");
									return true;
								}
								else {
									int price = -1;

									try {
										// The first character is skipped, so "$25" gives 25.
										price = Integer.valueOf(l2.substring(1));
									}
									catch (NumberFormatException ex) {
										try {
											// Fallback for text after a semicolon: "$25;x" gives
											// "25". With no ';' indexOf returns -1, substring
											// throws IndexOutOfBoundsException, and the sign is
											// rejected. So is "$;x", because its empty number text
											// throws NumberFormatException.
											price = Integer.valueOf(l2.substring(1, l2.indexOf(";")));
										} catch (NumberFormatException | IndexOutOfBoundsException e) {
											sender.sendMessage("That sign is not a SignCart");
											return true;
										}
									}
									
									// The remembered location, the parsed price and the value 3 go
									// into a new SignRedstoneInfo, which set then writes onto the
									// sign.
									SignRedstoneInfo sri = new SignRedstoneInfo(remembered.get(player), price, 3);
									sri.set(sign);
									// The sign is a BlockState snapshot, and the edits reach the
									// world only through update().
									sign.update();									
									player.sendMessage("SignCart redstone info set");
									return true;
								}
							}
						}
						else {
							sender.sendMessage("You have to be a player, otherwise I don't know which sign :(");
							return true;
						}
					}
					else {
						if (sender.hasPermission("signcart.setcost")) {
							try {
								// The parse only checks the input, and the raw argument text is
								// what gets written. So "007" becomes "$007", and negative values
								// such as "-5" are accepted too.
								Integer.valueOf(args[0]);
							}
							catch (NumberFormatException ex) {
								sendUsage(sender);
								return true;
							}
							if (sender instanceof Player) {
								Player player = (Player) sender;
								
								Block lookingAt = player.getTargetBlock(null, 5);
								if (lookingAt == null) {
									sender.sendMessage("You have to be looking at a sign");
									return true;
								}
								
								BlockState blockState = lookingAt.getState();
								if (!(blockState instanceof Sign)) {
									sender.sendMessage("You have to be looking at a sign");
									return true;
								}
								Sign sign = (Sign) blockState;
								// Line index 1 is the sign's second line, the same line that "set"
								// parses for the price.
								sign.setLine(1, "$" + args[0]);
								sign.update();
								sender.sendMessage("Price updated");
								return true;
							}
							else {
								sender.sendMessage("You have to be a player, otherwise I don't know which sign :(");
								return true;
							}
						}
						else {
							sender.sendMessage(ChatColor.RED + "You don't have permission");
							return true;
						}
					}
				}
				else if (args.length == 2) {
					// Only "radius" is a two-argument form. Any other two-argument command returns
					// false, which makes Bukkit report the command's usage.
					if (args[0].equals("radius")) {
						if (sender.hasPermission("signcart.radius")) {
							if (sender instanceof Player) {
								Player player = (Player) sender;
								Block target = player.getTargetBlock(null, 5);
								if (target == null) {
									return true;
								}
								
								BlockState bs = target.getState();
								if (!(bs instanceof Sign)) {
									sender.sendMessage("You aren't looking at a sign!");
									return true;
								}
								else {
									Sign sign = (Sign) bs;
									String l1 = sign.getLine(0);
									if (!isPlaceMinecartLine(l1)) {
										sender.sendMessage("That sign is not a SignCart");
										return true;
									}
									
									// The sign must already carry info written by "set"; null
									// means it carries none.
									SignRedstoneInfo sri = SignEventsListener.getLocation(this, sign);
									if (sri == null) {
										sender.sendMessage("That sign does not have redstone info!");
										return true;
									}
									
									int valArg2 = -1;
									try {
										// Any integer is accepted as the radius, including zero
										// and negative values.
										valArg2 = Integer.valueOf(args[1]);
									}
									catch (NumberFormatException ex) {
										sender.sendMessage("That is not a valid radius");
										return true;
									}
									
									sri.setRadius(valArg2);
									sri.set(sign);
									sign.update();
									return true;
								}
							}
							else {
								sender.sendMessage("You have to be a player, otherwise I don't know which sign :(");
								return true;
							}
						}
						else {
							sender.sendMessage(ChatColor.RED + "You don't have permission");
							return true;
						}
					}
					return false;
				}
				else if (args[0].equals("ext")) {
					SignCartExtensionUtils.handleCommand(sender, this, args);
					return true;
				}
				// Any other three-or-more-argument command just shows the usage text.
				sendUsage(sender);
				return true;
			}
			
		}
		return false;
	}

	/**
	 * Each usage line appears only with its matching permission, so a sender with none of them
	 * gets no output.
	 */
	public static void sendUsage(CommandSender sender) {
		if (sender.hasPermission("signcart.setcost")) {
			sender.sendMessage("/signcart <cost> Sets the cost of the ride");
		}
		if (sender.hasPermission("signcart.setlocation")) {
			sender.sendMessage("/signcart remember Remembers your current location for use in:");
			sender.sendMessage("/signcart set Sets the recently remembered location");
		}
		if (sender.hasPermission("signcart.radius")) {
			sender.sendMessage("/signcart radius <radius> Sets the search radius");
		}
		if (sender.hasPermission("signcart.ext.add")) {
			sender.sendMessage("/signcart ext add <name> Add a player to get a split of the profits! (Up to 3)");
		}
		if (sender.hasPermission("signcart.ext.remove")) {
			sender.sendMessage("/signcart ext remove <name> Remove a player from the profits");
		}
	}
	
	/**
	 * Truncates toward zero to two decimals: 3.14159 gives 314 and then 3.14, 2.999 gives 2.99,
	 * and -1.239 gives -1.23.
	 */
	public static double round(double d) {
		return ((int)(d * 100)) / 100.0;
	}

}

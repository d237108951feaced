/*
 * Plugin entry point that needs a Vault economy: onEnable looks one up, disables the plugin if
 * none is registered, and otherwise registers the sign listener. Sign text, default cost and
 * messages come from the config through small getters. The /signcart command takes one argument:
 * "remember" stores the player's current location, "set" copies that stored location onto the
 * SignCart sign the player is looking at, and a non-negative number rewrites that sign's price
 * line. "set" only works after "remember" by the same player, because both use the remembered map.
 */
package com.github.selnolio.signcart;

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
	 * Static so the listener reaches it as SignCart.econ; it stays null unless setupEconomy finds
	 * a provider.
	 */
	public static Economy econ;
	/**
	 * Per-player location saved by "remember" and read by "set". The map is wrapped as
	 * synchronized, and the listener also removes a player's entry when they quit.
	 */
	public Map<Player, Location> remembered;
	
	public SignCart() {
		remembered = Collections.synchronizedMap(new HashMap<Player, Location>());
	}
	
    @Override
    public void onEnable(){    
    	// Returning here keeps the listener unregistered, so no sign handling runs without an
    	// economy.
    	if(!setupEconomy() ) {
            getLogger().severe("Disabled due to no Vault dependency found!");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
    	
        this.getServer().getPluginManager().registerEvents(new SignEventsListener(this), this);
        
        getLogger().info("Enabled");
    }
 
    @Override
    public void onDisable() {
    	getLogger().info("Disabled");
    }
    
    // True if this is a 'welcome to signcart' sign
    public boolean isPlaceMinecartLine(String line) {
    	if(line == null) {
    		return false;
    	}
    	// Only the sign text is lower-cased, so the configured sign.line1 must itself be lower
    	// case to match. Any text after that prefix, such as an arrow, still matches.
    	if(line.toLowerCase().startsWith(getConfig().getString("sign.line1"))) {
    		return true;
    	}
    	return false;
    }
    
    public int getDefaultCost() {
    	return getConfig().getInt("default-cost");
    }
    
	private boolean setupEconomy() {
        RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.economy.Economy.class);
        if (economyProvider != null) {
            econ = economyProvider.getProvider();
        }
        // Tests the static field rather than the provider, so a provider that returns null also
        // counts as no economy.
        return (econ != null);
	}
	
	public String getOnFailMessage() {
		return getConfig().getString("sign.failplace");
	}
	
	public String getOnFailLog() {
		return getConfig().getString("sign.failplacelog");
	}
	
	public String getOnSucceedMessage() {
		return getConfig().getString("sign.onplace");
	}
	
    public void logOnFailMessage(Player player) {
    	player.sendMessage(getOnFailMessage());
		// The "<player>" placeholder in the log template is replaced by the player's name.
		getLogger().info(getOnFailLog().replace("<player>", player.getName()));
    }
    
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
    	if(cmd.getName().equals("signcart")) {
    		if(args.length == 1) {
    			if(args[0].equals("remember")) {
    				if(!sender.hasPermission("signcart.setlocation")) {
    					sender.sendMessage(ChatColor.RED + "You don't have permission");
    					return true;
    				}
    				
    				if(!(sender instanceof Player)) {
    					sender.sendMessage("Unfortunately you have to be a player, otherwise I can't get location info");
    					return true;
    				}
    				
    				Player player = (Player) sender;
    				// Stores a clone, so the saved value is a snapshot separate from the Location
    				// returned by getLocation.
    				remembered.put(player, player.getLocation().clone());
    				sender.sendMessage("SignCart location remembered");
    				return true;
    			}
    			if(args[0].equals("set")) {
    				if(!sender.hasPermission("signcart.setlocation")) {
    					sender.sendMessage(ChatColor.RED + "You don't have permission");
    					return true;
    				}
    				
    				if(!(sender instanceof Player)) {
    					sender.sendMessage("You have to be a player, otherwise I don't know which sign :(");
    					return true;
    				}
    				
    				Player player = (Player) sender;
    				if(!remembered.containsKey(player)) {
    					sender.sendMessage("Use /signcart remember first");
    					return true;
    				}

    				// A null set makes only air see-through, and blocks more than five away are
    				// not targeted.
    				Block target = player.getTargetBlock(null, 5);
    		        if(target == null) {
    		        	return true;
    		        }
    		        
    		        BlockState state = target.getState();
					if(!(state instanceof Sign)) {
						sender.sendMessage("You aren't looking at a sign!");
						return true;
					}
    		        
    		        Sign sign = (Sign) state;
    		        String l1 = sign.getLine(0);
    		        
    		        if(!isPlaceMinecartLine(l1)) {
    		        	sender.sendMessage("That sign is not a SignCart");
    		        	return true;
    		        }
    		        
    		        String l2 = sign.getLine(1);
    		        if(l2.length() < 2) {
    		        	sender.sendMessage("That sign is not a SignCart");
    		        	return true;
    		        }

    		        int price = -1;
    		        try {
    		        	// substring(1) drops the leading symbol, so "$25" gives 25. "$25; x"
    		        	// throws here and falls through to the parse below, where substring(1, 3)
    		        	// gives 25.
    		        	price = Integer.valueOf(l2.substring(1));
    		        }catch(NumberFormatException ex) {
    		        	try {
    		        		// Fallback for a price followed by ";"; the end index stops at the
    		        		// ";", and a missing ";" gives -1, which throws
    		        		// IndexOutOfBoundsException.
    		        		price = Integer.valueOf(l2.substring(1, l2.indexOf(";")));
    		        	}catch(NumberFormatException e2) {
    		        		sender.sendMessage("That sign is not a SignCart");
    	    		        return true;
    		        	}catch(IndexOutOfBoundsException e2) {
    		        		sender.sendMessage("That sign is not a SignCart");
    	    		        return true;
    		        	}
    		        }
    		        
    		        SignRedstoneInfo sri = new SignRedstoneInfo(remembered.get(player), price, 3);
    		        sri.set(sign);
    		        sign.update();

    				player.sendMessage("SignCart redstone info set");
    				return true;
    			}
    			
    			// Any other single argument is taken as a cost; permission is checked before the
    			// number is parsed.
    			if(!sender.hasPermission("signcart.setcost")) {
    				sender.sendMessage(ChatColor.RED + "You don't have permission");
    				return true;
    			}
    			
    			try {
    				// Zero is allowed, while "-4" or "abc" both end in the usage text.
    				if(Integer.valueOf(args[0]) < 0) {
    					sendUsage(sender);
    					return true;
    				}
    			}catch(NumberFormatException ex) {
    				sendUsage(sender);
    				return true;
    			}
    			
    			if(!(sender instanceof Player)) {
    				sender.sendMessage("You have to be a player, otherwise I don't know which sign :(");
    				return true;
    			}
    			
    			Player player = (Player) sender;
    			
    			Block lookingAt = player.getTargetBlock(null, 5);
    	        if(lookingAt == null) {
    	            sender.sendMessage("You have to be looking at a sign");
    	            return true;
    	        }

    	        BlockState state = lookingAt.getState();

    	        if(!(state instanceof Sign)) {
    	        	sender.sendMessage("You have to be looking at a sign");
    	            return true;
    	        }
    	        
    	        Sign sign = (Sign) state;

    	        // Stores the argument as typed, so "/signcart 40" writes "$40", the form the ride
    	        // handler parses back with substring(1).
    	        sign.setLine(1, "$" + args[0]);
    			sign.update();
    			sender.sendMessage("Price updated");
    			return true;
    		}else {
    			sendUsage(sender);
    		}
    	}
    	
    	// Reached for other command names, and after the usage text for a wrong argument count;
    	// Bukkit then shows the command's configured usage.
    	return false;
    }
    
    private void sendUsage(CommandSender sender) {
		// A sender holding neither permission gets no lines.
		if(sender.hasPermission("signcart.setcost")) {
			sender.sendMessage("/signcart <cost> Sets the cost of the ride");
		}
		if(sender.hasPermission("signcart.setlocation")) {
			sender.sendMessage("/signcart remember Remembers your current location for use in:");
			sender.sendMessage("/signcart set Sets the recently remembered location");
		}
    }
}

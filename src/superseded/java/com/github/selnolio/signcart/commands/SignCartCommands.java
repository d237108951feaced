/*
 * Parses the arguments of the signcart command and edits the text of the sign the sender is
 * looking at: extension names, riderless type and spawn items, a stored redstone location, and
 * price. Each branch checks permissions and that the sender is a player, finds the target sign
 * through the utilities, rewrites its lines and calls update so the block takes the new text.
 * Setting a location needs two calls in order: remember stores the player's position in inMemory,
 * and set later copies it onto a sign. Any first argument that matches no subcommand is read as a
 * new price.
 */
package com.github.selnolio.signcart.commands;

import com.github.selnolio.signcart.Communications;
import com.github.selnolio.signcart.NamedString;
import com.github.selnolio.signcart.RiderlessType;
import com.github.selnolio.signcart.SignCart;
import com.github.selnolio.signcart.SignCartRedstoneInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Handles "/signcart" commands
 */
public class SignCartCommands {
	private SignCart plugin;
	
	/**
	 * Keeps track of a users location for the set command
	 */
	public Map<Player, Location> inMemory;
	
	/**
	 * Initialize this 
	 * @param plugin 
	 */
	public SignCartCommands(SignCart plugin) {
		this.plugin = plugin;
		// The map is synchronized because the field is public. It holds one location per player,
		// so a later remember replaces the earlier one.
		this.inMemory = Collections.synchronizedMap(new HashMap<Player, Location>());
	}
	
	/**
	 * Handle a primary command
	 * 
	 * @param sender Who sent the message
	 * @param command The command that was sent
	 * @param label The primary command label that was sent
	 * @param args The arguments sent
	 * @return True if a command was handled by the plugin, false otherwise
	 */
	public boolean handleCommand(CommandSender sender, Command command, String label, String[] args) {
		if(!label.equals("signcart")) {
			return false;
		}
		if(args.length == 0) {
			sendUsage(sender);
			return true;
		}
		
		switch(args[0]) {
		case "ext":
			// Both ext subcommands need a name in args[2], so fewer than three arguments only
			// shows usage.
			if(args.length < 3) {
				sendUsage(sender);
				return true;
			}
			switch(args[1]) {
			case "add":
				if(!sender.hasPermission("signcart.editextension")) {
					Communications.sendMessage("no-permission", sender);
					return true;
				}
				if(!(sender instanceof Player)) {
					Communications.sendMessage("player-only", sender);
					return true;
				}
				Player playerE = (Player) sender;
				Sign targetE = plugin.utils.getSignTarget(playerE, false, false, true);
				if(targetE == null) {
					return true;
				}
				if(!targetE.getLine(1).equals(playerE.getName()) && !sender.hasPermission("signcart.editextension.other")) {
					Communications.sendMessage("no-permission", sender);
					return true;
				}
				
				int toChange = 1;
				while(!targetE.getLine(toChange).isEmpty()) {
					if(++toChange > 3) {
						Communications.sendMessage("no-space", sender);
						break;
					}
				}
				if(toChange > 3) {
					return true;
				}
				targetE.setLine(toChange, args[2]);
				targetE.update();
				Communications.sendMessage("extension-added", sender, new NamedString("player", args[2]));
				return true;
			case "remove":
				if(!sender.hasPermission("signcart.editextension")) {
					Communications.sendMessage("no-permission", sender);
					return true;
				}
				if(!(sender instanceof Player)) {
					Communications.sendMessage("player-only", sender);
					return true;
				}
				Player playerR = (Player) sender;
				Sign targetR = plugin.utils.getSignTarget(playerR, false, false, true);
				if(targetR == null) {
					Communications.sendMessage("not-looking-at-a-sign", sender);
					return true;
				}
				
				if(!targetR.getLine(1).equals(playerR.getName()) && !sender.hasPermission("signcart.editextension.other")) {
					Communications.sendMessage("no-permission", sender);
					return true;
				}
				
				int toRemove = 1;
				while(!targetR.getLine(toRemove).equals(args[2])) {
					if(++toRemove > 3) {
						Communications.sendMessage("nobody-by-that-name", sender, new NamedString("name", args[2]));
						break;
					}
				}
				
				// to remove is 1, 2, or 3
				if(toRemove > 3) {
					return true;
				}
				targetR.setLine(toRemove, "");
				for(int i = toRemove; i < 3; i++) {
					targetR.setLine(i, targetR.getLine(i + 1));
					targetR.setLine(i + 1, "");
				}
				
				targetR.update();
				Communications.sendMessage("extension-player-removed", sender, new NamedString("name", args[2]));
				return true;
			}
			sendUsage(sender);
			return true;
		case "riderless":
			//   SET RIDERLESS SPAWN ITEMS
			if(args.length == 3 && args[1].equals("item")) {
				if(!sender.hasPermission("signcart.editriderless") || !sender.hasPermission("signcart.editriderless.spawnitems")) {
					Communications.sendMessage("no-permission", sender);
					return true;
				}
				if(!(sender instanceof Player)) {
					Communications.sendMessage("player-only", sender);
					return true;
				}
				Player blockPlayer = (Player) sender;
				Sign blockTarget = plugin.utils.getSignTarget(blockPlayer, true, false, false);
				if(blockTarget == null) {
					Communications.sendMessage("not-looking-at-a-sign", sender);
					return true;
				}
				List<ItemStack> stacks = RiderlessType.parseItemStacks(args[2]);
				if(stacks.size() > 0) {
					StringBuilder blocks = new StringBuilder();
					int idx = 0;
					for(ItemStack item : stacks) {
						blocks.append(item.getTypeId());
						if(item.getDurability() != 0) {
							blocks.append(':').append(item.getDurability());
						}
						blocks.append('x').append(item.getAmount());
						if(idx < stacks.size() - 1) {
							blocks.append(';');
						}
						idx++;
					}
					blockTarget.setLine(2, blocks.toString());
					blockTarget.update();
					Communications.sendMessage("riderless-update", sender);
				}else {
					sendUsage(sender);
				}
				return true;
			}
			
			RiderlessType[] types = RiderlessType.values();
			
			//   PRINT RIDERLESS TYPES
			if(args.length < 2) {
				for(int i = 0; i < types.length; i++) {
					Communications.sendMessage("riderless-type", sender, new NamedString("counter", i + 1), new NamedString("type", types[i].toString()));
				}
				return true;
			}
			
			
			//   SET RIDERLESS TYPE
			int id = -1;
			// A numeric argument is a 1-based position, so 1 selects types[0]. Any other text is
			// matched against the type names, ignoring case. An unmatched name leaves id at -1,
			// and numbers out of range fail the bounds check below.
			try {
				id = (Integer.valueOf(args[1]) - 1);
			}catch(NumberFormatException ex) {
				for(int i = 0; i < types.length; i++) {
					if(types[i].toString().toLowerCase().equals(args[1].toLowerCase())) {
						id = i;
						break;
					}
				}
			}
			if(id < 0 || id >= types.length) {
				Communications.sendMessage("unknown-type", sender, new NamedString("type", args[1]));
				return true;
			}
			
			if(!sender.hasPermission("signcart.editriderless")) {
				Communications.sendMessage("no-permission", sender);
				return true;
			}
			
			if(!(sender instanceof Player)) {
				Communications.sendMessage("player-only", sender);
				return true;
			}
			
			Player ridPlayer = (Player) sender;
			Sign target = plugin.utils.getSignTarget(ridPlayer, true, false, false);
			
			if(target == null) {
				Communications.sendMessage("not-looking-at-a-sign", sender);
				return true;
			}
			
			// Keeps the sign's price when the type changes. It uses the cost from the stored
			// redstone info, or the sign's own cost (passing the default) when parseRedstoneInfo
			// yields none. A cost of 5 writes the type name followed by " $5.0".
			SignCartRedstoneInfo scri = plugin.utils.parseRedstoneInfo(target, false);
			double cost = -1.0;
			if(scri == null) {
				cost = plugin.utils.getCost(target, ridPlayer.getName(), plugin.utils.getDefaultCost());
			}else {
				cost = scri.cost;
			}
			
			target.setLine(1, types[id].toString() + " $" + cost);
			target.update();
			return true;
		case "set":
			if(!sender.hasPermission("signcart.setlocation")) {
				Communications.sendMessage("no-permission", sender);
			}else if(!(sender instanceof Player)) {
				Communications.sendMessage("player-only", sender);
			}else {
				Player positionPlayer = (Player) sender;
				// A missing entry means this player never ran remember, so only usage is shown.
				Location loc = this.inMemory.get(positionPlayer);
				if(loc == null) {
					sendUsage(positionPlayer);
					return true;
				}
				Sign signTarget = plugin.utils.getSignTarget(positionPlayer, false, true, false);
				if(signTarget == null) {
					Communications.sendMessage("not-looking-at-a-sign", sender);
					return true;
				}
				double storedCost = plugin.utils.getCost(signTarget, positionPlayer.getName(), plugin.utils.getDefaultCost());
				SignCartRedstoneInfo scriSet = new SignCartRedstoneInfo();
				if(plugin.utils.isNoRider(signTarget.getLines())) {
					scriSet.riderless = true;
					scriSet.ridertype = RiderlessType.get(signTarget.getLine(1));
				}
				scriSet.x = loc.getX();
				scriSet.y = loc.getY();
				scriSet.z = loc.getZ();
				scriSet.world = loc.getWorld();
				scriSet.radius = plugin.utils.getDefaultRadius();
				scriSet.cost = storedCost;
				scriSet.set(signTarget);
				Communications.sendMessage("set", positionPlayer);
			}
			return true;
		case "remember":
			if(!sender.hasPermission("signcart.setlocation")) {
				Communications.sendMessage("no-permission", sender);
			}else if(!(sender instanceof Player)) {
				Communications.sendMessage("player-only", sender);
			}else {
				Player rememberPlayer = (Player) sender;
				// The clone keeps the stored position separate from the Location object returned
				// here.
				this.inMemory.put(rememberPlayer, rememberPlayer.getLocation().clone());
				Communications.sendMessage("remember", rememberPlayer);
			}
			return true;
		}
		
		// Reaching here means args[0] matched no subcommand, so it is read as a price. Text that
		// is not a number shows usage.
		double newPrice = -1;
		try {
			newPrice = Double.valueOf(args[0]);
		}catch(NumberFormatException ex) {
			sendUsage(sender);
			return true;
		}
		// Setting a price needs signcart.setprice. A price of zero or less also needs
		// signcart.setprice.noprice.
		if(!sender.hasPermission("signcart.setprice") || (newPrice <= 0 && !sender.hasPermission("signcart.setprice.noprice"))) {
			Communications.sendMessage("no-permission", sender);
		}else if(!(sender instanceof Player)) {
			Communications.sendMessage("player-only", sender);
		}else {
			Player player = (Player) sender;
			Sign target = plugin.utils.getSignTarget(player, true, true, false);
			if(target == null) {
				Communications.sendMessage("not-looking-at-a-sign", sender);
			}else {
				if(plugin.utils.isNoRider(target.getLines())) {
					RiderlessType type = RiderlessType.get(target.getLine(1));
					target.setLine(1, type.toString() + " $" + newPrice);
				}else {
					target.setLine(1, "$" + newPrice);
				}
				target.update();
				Communications.sendMessage("set-price", sender, new NamedString("price", newPrice));
			}
		}
		return true;
	}
	
	private void sendUsage(CommandSender sender) {
		// Lists only the subcommands the sender has permission for. The spawn-item line also needs
		// the editriderless permission it is nested under.
		if(sender.hasPermission("signcart.setprice")) {
			sender.sendMessage("/signcart <cost> When looking at a sign, sets the cost to the specified amount");
		}
		if(sender.hasPermission("signcart.setlocation")) {
			sender.sendMessage("/signcart remember Remember your current location");
		}
		if(sender.hasPermission("signcart.setlocation")) {
			sender.sendMessage("/signcart set Set the remembered location to the specified sign, for redstone usage. (See video)");
		}
		if(sender.hasPermission("signcart.editextension")) {
			sender.sendMessage("/signcart ext add <name> Add a player to get a split of the profits! (Up to 3 per sign)");
			sender.sendMessage("/signcart ext remove <name> Remove a player from the profits");
		}
		if(sender.hasPermission("signcart.editriderless")) {
			sender.sendMessage("/signcart riderless See the different riderless carts");
			sender.sendMessage("/signcart riderless <type> Set the riderless type");
			if(sender.hasPermission("signcart.editriderless.spawnitems")) {
				sender.sendMessage("/signcart riderless item <id>[:<damage>]x<amount>");
			}
		}
	}
}

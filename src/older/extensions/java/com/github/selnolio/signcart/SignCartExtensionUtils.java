/*
 * Handles "/signcart ext add|remove <name>" on the sign the player is looking at, for up to three
 * profit-split names. Both actions check a permission, find the targeted sign, check its header
 * against the configured extension header, and compare the sender's name with the sign's second
 * line unless the sender holds the matching ".other" permission. Add writes the name into the
 * first empty line among sign indexes 1 to 3. Remove clears the first matching line and shifts the
 * later lines up.
 */
package com.github.selnolio.signcart;

import org.bukkit.ChatColor;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SignCartExtensionUtils {

	public SignCartExtensionUtils() {
		
	}

	public static void handleCommand(CommandSender sender, SignCart mod, String[] args) {
		// Needs "ext", an action and a name; with fewer arguments only the usage text is sent.
		if (args.length < 3) {
			SignCart.sendUsage(sender);
			return;
		}
		
	
		// The match is case-sensitive, and unknown actions fall through to the usage text.
		switch (args[1]) {
		case "add":
			handleAdd(sender, mod, args);
			return;
		case "remove":
			handleRemove(sender, mod, args);
			return;
		}
		
		SignCart.sendUsage(sender);
	}

	private static void handleAdd(CommandSender sender, SignCart mod, String[] args) {
		if (!sender.hasPermission("signcart.ext.add")) {
			sender.sendMessage(ChatColor.RED + "You don't have permission");
			return;
		}
		
		Sign sign = getSignTarget(sender);
		if (sign == null) {
			return;
		}
		
		if (!mod.isMinecartExt(sign.getLine(0))) {
			sender.sendMessage(ChatColor.RED + "That is not a SignCartExt, which must be placed with the header '" + mod.getConfig().getString("signcart.ext.line1") + "' (not case-sensitive)");
			return;
		}
		
		String line2 = sign.getLine(1);
		// Ownership is judged by an exact, case-sensitive match between the sender's name and sign
		// line index 1.
		if (!sender.getName().equals(line2) && !sender.hasPermission("signcart.ext.add.other")) {
			sender.sendMessage(ChatColor.RED + "You don't have permission");
			return;
		}
		
		// Taking the first empty line keeps names packed from the top. Names aren't checked for
		// duplicates, so the same name can be added twice.
		for (int i = 1; i <= 3; ++i) {
			String line = sign.getLine(i);
			if (line.isEmpty()) {
				sign.setLine(i, args[2]);
				sign.update();
				sender.sendMessage(ChatColor.GREEN + "Added '" + args[2] + "'!");
				return;
			}
		}
		
		sender.sendMessage(ChatColor.RED + "No available space!");
	}

	private static Sign getSignTarget(CommandSender sender) {
		if (!(sender instanceof Player)) {
			sender.sendMessage("You have to be a player, otherwise I don't know which sign :(");
			return null;
		}
		
		Player player = (Player) sender;
		
		
		// Same 5-block line-of-sight lookup as the main command.
		Block target = player.getTargetBlock(null, 5);
		if (target == null) {
			sender.sendMessage("You aren't looking at a sign!");
			return null;
		}
		
		BlockState bs = target.getState();
		if (!(bs instanceof Sign)) {
			sender.sendMessage("You aren't looking at a sign!");
			return null;
		}
		
		return (Sign) bs;
	}

	private static void handleRemove(CommandSender sender, SignCart mod, String[] args) {
		if (!sender.hasPermission("signcart.ext.remove")) {
			sender.sendMessage(ChatColor.RED + "You don't have permission");
			return;
		}
		
		Sign sign = getSignTarget(sender);
		if (sign == null) {
			return;
		}
		
		if (!mod.isMinecartExt(sign.getLine(0))) {
			sender.sendMessage(ChatColor.RED + "That is not a SignCartExt, which must be placed with the header '" + mod.getConfig().getString("signcart.ext.line1") + "' (not case-sensitive)");
			return;
		}
		
		String line2 = sign.getLine(1);
		if (!sender.getName().equals(line2) && !sender.hasPermission("signcart.ext.remove.other")) {
			sender.sendMessage(ChatColor.RED + "You don't have permission");
			return;
		}
		
		for (int i = 1; i <= 3; ++i) {
			String line = sign.getLine(i);
			// Exact, case-sensitive match, and only the first matching line is cleared before the
			// method returns.
			if (line.equals(args[2])) {
				sign.setLine(i, "");
			}
			else {
				continue;
			}
			
			// Let the shift begin
			
			if (i < 3) {
				for (int p = i; p < 3; ++p) {
					sign.setLine(p, sign.getLine(p+1));
					sign.setLine(p+1, "");
				}
			}
			
			sign.update();
			sender.sendMessage(ChatColor.RED + "Removed '" + args[2] + "'");
			return;
		}
		
		// Sent when no line from index 1 to 3 equals the name, and the sign is left unchanged.
		sender.sendMessage(ChatColor.RED + "Nobody by that name found on that sign!");
	}
}

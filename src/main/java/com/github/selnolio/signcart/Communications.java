package com.github.selnolio.signcart;

import java.util.logging.Level;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Handles communicating to the console or a player. Uses configuration files
 * allowing for customization.
 * 
 * Console messages may be prefixed by "fine", "warn" or "severe". Only 1 tag
 * is supported. If no tag is present, INFO is assumed.
 * 
 * Only supports tagged commands on the console.
 * 
 * ChatColor is stripped for messages sent to the console.
 * 
 * Note that YAML does not play nice with chucking '§' at config files, so use
 * \u00A7 instead
 * 
 */
public class Communications {
	/**
	 * Console message keys are looked up under "messages.<key>"; player message keys go one level
	 * deeper under "messages.player.<key>".
	 */
	private static final String MESSAGES_PREFIX = "messages.";
	private static final String PLAYER_MESSAGES_PREFIX = MESSAGES_PREFIX + "player.";

	/**
	 * These constants are config keys, not message text; the text comes from the loaded config, so
	 * renaming a constant's value needs a matching config entry.
	 */
	public static final String DISABLED = "disabled";
	public static final String ENABLED = "enabled";
	public static final String START = "start";
	public static final String END = "end";
	public static final String CREATE_CONFIG_FAIL = "create-config-fail";
	public static final String SAVE_CONFIG_FAIL = "save-config-fail";
	public static final String NO_PERMISSION = "no-permission";
	public static final String SETUP_ECONOMY_FAIL = "setup-economy-fail";
	public static final String NO_NEARBY_SIGNCARTS = "no-nearby-signcarts";
	public static final String MULTIPLE_NEARBY_SIGNCARTS = "multiple-nearby-signcarts";
	public static final String MISCONFIGURED_SIGN = "misconfigured-sign";
	public static final String RECEIVE_PAYMENT = "recieve-payment";
	public static final String NOT_ENOUGH_MONEY = "not-enough-money";
	public static final String PLAYER_ONLY = "player-only";
	public static final String NOT_LOOKING_AT_A_SIGN = "not-looking-at-a-sign";
	public static final String PAID_FOR_RIDE = "paid-for-ride";
	public static final String NO_SPACE = "no-space";
	public static final String EXTENSION_ADDED = "extension-added";
	public static final String NOBODY_BY_THAT_NAME = "nobody-by-that-name";
	public static final String EXT_REMOVED = "extension-player-removed";
	public static final String PAID_FOR_CART = "paid-for-cart";
	public static final String REMEMBER = "remember";
	public static final String SET = "set";
	public static final String SET_PRICE = "set-price";
	public static final String WAIT_A_SECOND = "too-soon";
	public static final String REQUEST_RIDERLESS_TYPES = "riderless-type";
	public static final String UNKNOWN_RIDERLESS_TYPE = "unknown-type";
	public static final String CRAFT_BUKKIT_ONLY = "craftbukkit-only";
	public static final String RIDERLESS_SIGN_UPDATED = "riderless-update";

	/**
	 * Must be set through setPlugin before any sendMessage call, or every lookup fails on a null
	 * plugin.
	 */
	private static JavaPlugin plugin;

	/**
	 * Sends the given message to the console. Supports string replacements:
	 * a Player replaces &lt;player&gt; with that player's name, a NamedString
	 * replaces &lt;name&gt; with its value, and any other object replaces
	 * &lt;SimpleClassName&gt; with the output of its .toString() method.
	 * 
	 * @param configMessage the string associated with that message.
	 * @param other the other objects to mess with the string
	 */
	public static void sendMessage(String configMessage, Object...other) {
		String realMessage = plugin.getConfig().getString(MESSAGES_PREFIX + configMessage);

		// A missing key is logged as severe and the message is dropped rather than throwing.
		if(realMessage == null) {
			plugin.getLogger().severe("Invalid config message '" + configMessage + "' used");
			return;
		}

		realMessage = realMessage.replace("\\u00A7", "§"); // fix yaml
		
		Level level = Level.INFO;

		// Only one tag is checked and it must be at the very start; the tag's length is cut off,
		// so "warnDone" logs "Done" at WARNING.
		if(realMessage.startsWith("fine")) {
			realMessage = realMessage.substring(4);
			level = Level.FINE;
		} else if(realMessage.startsWith("warn")) {
			realMessage = realMessage.substring(4);
			level = Level.WARNING;
		} else if(realMessage.startsWith("severe")) {
			realMessage = realMessage.substring(6);
			level = Level.SEVERE;
		}

		// Colour is stripped after tag removal, so a colour code placed before a tag keeps the tag
		// from being seen.
		realMessage = ChatColor.stripColor(realMessage);

		// Replacement runs after stripping, so colour codes inside substituted values still reach
		// the log.
		realMessage = replaceObjects(realMessage, other);

		plugin.getLogger().log(level, realMessage);
	}

	/**
	 * Sends the given message to the given command sender. Supports the same
	 * string replacements as the console version: a Player replaces
	 * &lt;player&gt; with that player's name, a NamedString replaces
	 * &lt;name&gt; with its value, and any other object replaces
	 * &lt;SimpleClassName&gt; with the output of its .toString() method.
	 * 
	 * @param configMessage the string associated with that message.
	 * @param sender the receiver of the message
	 * @param other the other objects to mess with the string
	 */
	public static void sendMessage(String configMessage, CommandSender sender, Object...other) {
		// Unlike the console version there is no null check, so a missing player message key
		// throws here.
		String realMessage = plugin.getConfig().getString(PLAYER_MESSAGES_PREFIX + configMessage);

		realMessage = realMessage.replace("\\u00A7", "§"); // fix yaml
		realMessage = replaceObjects(realMessage, other);

		sender.sendMessage(realMessage);
	}

	public static void setPlugin(JavaPlugin plugin) {
		Communications.plugin = plugin;
	}
	
	/**
	 * Objects are applied in order and each replaces every occurrence of its placeholder; a later
	 * object of the same kind finds nothing left to replace.
	 */
	private static String replaceObjects(String realMessage, Object[] other) {
		for(Object o : other) {
			if(o instanceof Player) {
				realMessage = realMessage.replace("<player>", ((Player) o).getName());
			} else if(o instanceof NamedString) {
				NamedString nn = (NamedString) o;
				realMessage = realMessage.replace("<" + nn.getName() + ">", nn.getValue());
			} else {
				// A null entry in other throws here because its class is read.
				realMessage = realMessage.replace("<" + o.getClass().getSimpleName() + ">", o.toString());
			}
		}
		
		return realMessage;
	}
	
	
}

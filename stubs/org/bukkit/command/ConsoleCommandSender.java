/* Stand-in for the Bukkit API (no registry here serves it): the server console as a command sender. */
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

/**
 * The console: it holds every permission and keeps the messages it receives.
 */
public class ConsoleCommandSender implements CommandSender {
	private final List<String> messages = new ArrayList<>();

	@Override
	public void sendMessage(String message) {
		messages.add(message);
	}

	@Override
	public boolean hasPermission(String permission) {
		return true;
	}

	@Override
	public String getName() {
		return "CONSOLE";
	}

	/** The messages received so far. */
	public List<String> getMessages() {
		return messages;
	}
}

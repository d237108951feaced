/*
 * Reacts when a player finishes writing a sign and sorts the sign into one of four SignCart kinds,
 * checked in order: riderless, regular, extension, teleport. The first kind that matches decides
 * what happens. Each kind needs its own place permission. Without it the event is cancelled, so
 * the text is not applied. With it the event's lines are rewritten to that kind's standard layout
 * before the sign is stored. Signs that match none of the kinds pass through untouched.
 */
package com.github.selnolio.signcart.listener;

import com.github.selnolio.signcart.Communications;
import com.github.selnolio.signcart.RiderlessType;
import com.github.selnolio.signcart.SignCart;
import com.github.selnolio.signcart.SignCartUtils;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.SignChangeEvent;

public class SignChangeListener implements Listener
{
	private SignCart plugin;

	public SignChangeListener(SignCart signCart)
	{
		this.plugin = signCart;
	}

	@EventHandler(ignoreCancelled = true)
	public void signChanged(SignChangeEvent event)
	{
		SignCartUtils utils = this.plugin.utils;
		Player player = event.getPlayer();

		if (utils.isNoRider(event.getLines()))
		{
			if (!player.hasPermission("signcart.riderless.place"))
			{
				Communications.sendMessage("no-permission", player);
				event.setCancelled(true);

				return;
			}

			this.handleRiderlessSignCartPlace(utils, event, player);

		}
		else if (utils.isRegularSignCart(event.getLines()))
		{
			if (!player.hasPermission("signcart.place"))
			{
				Communications.sendMessage("no-permission", player);
				event.setCancelled(true);

				return;
			}

			this.handleRegularSignCartPlace(utils, event, player);
		}
		else if (utils.isSignCartExtension(event.getLines()))
		{
			if (!player.hasPermission("signcart.ext.place"))
			{
				Communications.sendMessage("no-permission", player);
				event.setCancelled(true);

				return;
			}

			this.handleSignCartExtPlace(utils, event, player);

		}
		else if (utils.isTeleportSign(event.getLines()))
		{
			if (!player.hasPermission("signcart.teleport.place"))
			{
				Communications.sendMessage("no-permission", player);
				event.setCancelled(true);

				return;
			}

			this.handleTPSignPlaced(utils, event, player);

		}
	}

	private void handleRiderlessSignCartPlace(SignCartUtils utils, SignChangeEvent event,
			Player player)
	{
		// A new riderless sign always starts as an empty-minecart type at the default cost. The
		// type can be changed later with "/signcart riderless".
		event.setLine(1, RiderlessType.EMPTY_MINECART.toString() + " $" + utils.getDefaultCost());
		event.setLine(2, "===========");
		event.setLine(3, ChatColor.YELLOW + "Punch to Buy");
	}

	private void handleRegularSignCartPlace(SignCartUtils utils, SignChangeEvent event,
			Player player)
	{
		event.setLine(1, "$" + utils.getDefaultCost());
		event.setLine(2, "===========");
		event.setLine(3, ChatColor.YELLOW + "Punch to Ride");
	}

	private void handleSignCartExtPlace(SignCartUtils utils, SignChangeEvent event, Player player)
	{
		// An extension must attach to exactly one SignCart sign. Zero or several nearby signs
		// cancel the placement with a different message for each case.
		List<Sign> surroundingSigns = utils.getSurroundingSignCarts(
				(Sign) event.getBlock().getState(), false);

		if (surroundingSigns.size() == 0)
		{
			Communications.sendMessage("no-nearby-signcarts", player);
			event.setCancelled(true);
			return;
		}
		else if (surroundingSigns.size() > 1)
		{
			Communications.sendMessage("multiple-nearby-signcarts", player);
			event.setCancelled(true);
			return;
		}

		event.setLine(1, player.getName());
	}
	
	private void handleTPSignPlaced(SignCartUtils utils, SignChangeEvent event, Player player)
	{
		// Teleport signs show a price of "$0". Their destination comes from redstone info, which
		// the two commands in the reminder write.
		event.setLine(1, "$0");
		
		player.sendMessage("Remember to use /signcart remember and /signcart set");
	}
}

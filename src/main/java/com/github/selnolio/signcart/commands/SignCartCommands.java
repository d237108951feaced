/*
 * Handles the /signcart command by dispatching on the first argument. The "ext" branch edits the
 * names on an extension sign, "remember" and "set" store a location and attach it to a sign, and
 * "riderless" changes or lists riderless cart types. Any other first argument is read as a new
 * price for the sign the player is looking at. The inMemory map links the two steps of location
 * setting: "remember" must run before "set" for the same player, or "set" only prints usage.
 * Except for a wrong label, every path ends by returning true, so the server never prints its own
 * usage text.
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

public class SignCartCommands
{
	private SignCart plugin;
	/**
	 * Maps each player to the location saved by "remember", which "set" reads back; entries are
	 * overwritten on a repeat "remember" and are never removed here. The map is wrapped as
	 * synchronized.
	 */
	public Map<Player, Location> inMemory;

	public SignCartCommands(SignCart plugin)
	{
		this.plugin = plugin;
		this.inMemory = Collections.synchronizedMap(new HashMap<Player, Location>());
	}

	public boolean handleCommand(CommandSender sender, Command command, String label,
			String[] args)
	{
		// False is returned only here, when the command label is not "signcart".
		if(!label.equals("signcart"))
		{
			return false;
		}

		if(args.length == 0)
		{
			this.sendUsage(sender);
			return true;
		}

		switch (args[0])
		{
			case "ext":
				// Both "ext add" and "ext remove" need a name in args[2], so fewer than three
				// arguments only shows usage.
				if (args.length < 3)
				{
					this.sendUsage(sender);
					return true;
				}

				switch (args[1])
				{
					case "add":
						if (!sender.hasPermission("signcart.editextension"))
						{
							Communications.sendMessage("no-permission", sender);
							return true;
						}

						if (!(sender instanceof Player))
						{
							Communications.sendMessage("player-only", sender);
							return true;
						}

						Player player = (Player) sender;
						Sign target = this.plugin.utils.getSignTarget(player, false, false, true,
								false);

						if (target == null)
						{
							return true;
						}

						if (!target.getLine(1).equals(player.getName())
								&& !sender.hasPermission("signcart.editextension.other"))
						{
							Communications.sendMessage("no-permission", sender);
							return true;
						}

						int toChange = 1;

						while (!target.getLine(toChange).isEmpty())
						{
							if (++toChange > 3)
							{
								Communications.sendMessage("no-space", sender);
								break;
							}
						}

						if (toChange > 3)
						{
							return true;
						}

						target.setLine(toChange, args[2]);
						target.update();

						Communications.sendMessage("extension-added", sender,
								new NamedString("player", args[2]));
						return true;
					case "remove":
						if (!sender.hasPermission("signcart.editextension"))
						{
							Communications.sendMessage("no-permission", sender);
							return true;
						}

						if (!(sender instanceof Player))
						{
							Communications.sendMessage("player-only", sender);
							return true;
						}

						player = (Player) sender;
						target = this.plugin.utils.getSignTarget(player, false, false, true, false);

						if (target == null)
						{
							Communications.sendMessage("not-looking-at-a-sign", sender);
							return true;
						}

						if (!target.getLine(1).equals(player.getName())
								&& !sender.hasPermission("signcart.editextension.other"))
						{
							Communications.sendMessage("no-permission", sender);
							return true;
						}

						int toRemove = 1;

						while (!target.getLine(toRemove).equals(args[2]))
						{
							if (++toRemove > 3)
							{
								Communications.sendMessage("nobody-by-that-name", sender,
										new NamedString("name", args[2]));
								break;
							}
						}

						if (toRemove > 3)
						{
							return true;
						}

						target.setLine(toRemove, "");

						for (int i = toRemove; i < 3; i++)
						{
							target.setLine(i, target.getLine(i + 1));
							target.setLine(i + 1, "");
						}

						target.update();

						Communications.sendMessage("extension-player-removed", sender,
								new NamedString("name", args[2]));

						return true;
					default:
						this.sendUsage(sender);
						return true;
				}
			case "set":
				if (!sender.hasPermission("signcart.setlocation"))
				{
					Communications.sendMessage("no-permission", sender);
					return true;
				}

				if (!(sender instanceof Player))
				{
					Communications.sendMessage("player-only", sender);
					return true;
				}

				Player player = (Player) sender;
				// Without a prior "/signcart remember" there is nothing to attach, so only usage
				// is shown.
				Location loc = this.inMemory.get(player);

				if (loc == null)
				{
					this.sendUsage(player);
					return true;
				}

				Sign target = this.plugin.utils.getSignTarget(player, false, true, false, true);

				if (target == null)
				{
					Communications.sendMessage("not-looking-at-a-sign", sender);
					return true;
				}

				// The sign's current cost, or the default cost, is passed on so that the redstone
				// info keeps the price already shown.
				double cost = this.plugin.utils.getCost(target, player.getName(),
						this.plugin.utils.getDefaultCost());

				SignCartRedstoneInfo scri = new SignCartRedstoneInfo();

				@SuppressWarnings("deprecation")
				String[] lines = target.getLines();

				if (this.plugin.utils.isNoRider(lines))
				{
					scri.riderless = true;
					scri.ridertype = RiderlessType.get(target.getLine(1));
				}
				
				// Only the coordinates and world of the remembered location are copied; the radius
				// always comes from the plugin default.
				scri.x = loc.getX();
				scri.y = loc.getY();
				scri.z = loc.getZ();
				scri.world = loc.getWorld();
				scri.radius = this.plugin.utils.getDefaultRadius();
				scri.cost = cost;

				scri.set(target);
				
				Communications.sendMessage("set",  player);
				
				return true;

			case "remember":
				if (!sender.hasPermission("signcart.setlocation"))
				{
					Communications.sendMessage("no-permission", sender);
					return true;
				}

				if (!(sender instanceof Player))
				{
					Communications.sendMessage("player-only", sender);
					return true;
				}

				player = (Player) sender;
				// The location is cloned so that the stored value does not follow the player as
				// they move afterwards.
				this.inMemory.put(player, player.getLocation().clone());

				Communications.sendMessage("remember", player);
				
				return true;
			case "riderless":
				if (args.length == 3 && args[1].equals("item"))
				{
					// Setting spawn items needs both the general riderless permission and the
					// spawn-items one.
					if (!sender.hasPermission("signcart.editriderless")
							|| !sender.hasPermission("signcart.editriderless.spawnitems"))
					{
						Communications.sendMessage("no-permission", sender);
						return true;
					}

					if (!(sender instanceof Player))
					{
						Communications.sendMessage("player-only", sender);
						return true;
					}

					player = (Player) sender;
					target = this.plugin.utils.getSignTarget(player, true, false, false, false);

					if (target == null)
					{
						Communications.sendMessage("not-looking-at-a-sign", sender);
						return true;
					}

					List<ItemStack> itemStacks = RiderlessType.parseItemStacks(args[2]);

					if (itemStacks.size() > 0)
					{
						// Rebuilds the parsed stacks into compact text: the type id, ":" and the
						// durability only when it is non-zero, then "x" and the amount, with ";"
						// between stacks. Two stacks, id 1 with amount 5 and id 35 with durability
						// 14 and amount 2, give "1x5;35:14x2".
						StringBuilder builder = new StringBuilder();
						int i = 0;
						for (ItemStack stack : itemStacks)
						{
							builder.append(stack.getTypeId());

							if (stack.getDurability() != 0)
							{
								builder.append(':').append(stack.getDurability());
							}

							builder.append('x').append(stack.getAmount());

							if (i < itemStacks.size() - 1)
							{
								builder.append(';');
							}

							i++;
						}

						target.setLine(2, builder.toString());
						target.update();

						Communications.sendMessage("riderless-update", sender);
					}
					else
					{
						this.sendUsage(sender);
					}

					return true;
				}

				RiderlessType[] types = RiderlessType.values();

				// With no type given, every type is listed, numbered from 1 so that the numbers
				// match what the command accepts.
				if (args.length < 2)
				{
					for (int i = 0; i < types.length; i++)
					{
						Communications.sendMessage("riderless-type", sender, new NamedString("counter", i + 1), new NamedString("type", types[i].toString()));
					}
					return true;
				}

				int id = -1;

				try
				{
					// Numbers are 1-based, so "2" selects types[1]. A non-number falls back to a
					// case-insensitive match on the type names. If nothing matches, id stays -1
					// and the "unknown-type" message is sent.
					id = Integer.valueOf(args[1]) - 1;
				}
				catch (NumberFormatException e)
				{
					for (int i = 0; i < types.length; i++)
					{
						if (types[i].toString().toLowerCase().equals(args[1].toLowerCase()))
						{
							id = i;
							break;
						}
					}
				}

				// The type is resolved before the permission check, so an unknown type is reported
				// even to senders without permission.
				if (id >= 0 && id < types.length)
				{
					if (!sender.hasPermission("signcart.editriderless"))
					{
						Communications.sendMessage("no-permission", sender);
						return true;
					}

					if (!(sender instanceof Player))
					{
						Communications.sendMessage("player-only", sender);
						return true;
					}

					player = (Player) sender;
					target = this.plugin.utils.getSignTarget(player, true, false, false, false);

					if (target == null)
					{
						Communications.sendMessage("not-looking-at-a-sign", sender);
						return true;
					}

					scri = this.plugin.utils.parseRedstoneInfo(target, false);
					cost = -1;

					if (scri == null)
					{
						cost = this.plugin.utils.getCost(target, player.getName(),
								this.plugin.utils.getDefaultCost());
					}
					else
					{
						cost = scri.cost;
					}

					target.setLine(1, types[id].toString() + " $" + cost);
					target.update();

					return true;
				}
				else
				{
					Communications.sendMessage("unknown-type", sender, new NamedString("type", args[1]));
					return true;
				}
			default:
				break;
		}

		double newPrice = -1;

		try
		{
			// Reached only when args[0] matched no subcommand. A value that is not a number, such
			// as an unknown word, ends up as usage.
			newPrice = Double.valueOf(args[0]);
		}
		catch (NumberFormatException e)
		{
			this.sendUsage(sender);
			return true;
		}

		if (!sender.hasPermission("signcart.setprice"))
		{
			Communications.sendMessage("no-permission", sender);
			return true;
		}

		// A price of zero or below needs an extra permission on top of the normal price
		// permission.
		if (newPrice <= 0)
		{
			if (!sender.hasPermission("signcart.setprice.noprice"))
			{
				Communications.sendMessage("no-permission", sender);
				return true;
			}
		}

		if (!(sender instanceof Player))
		{
			Communications.sendMessage("player-only", sender);
			return true;
		}

		Player player = (Player) sender;
		Sign target = this.plugin.utils.getSignTarget(player, true, true, false, true);

		if (target == null)
		{
			Communications.sendMessage("not-looking-at-a-sign", sender);
			return true;
		}

		// Riderless signs keep their type text in front of the price. Regular signs get just the
		// price, for example "/signcart 2.5" writes "$2.5".
		if (this.plugin.utils.isNoRider(target.getLines()))
		{
			RiderlessType type = RiderlessType.get(target.getLine(1));
			target.setLine(1, type.toString() + " $" + newPrice);
		}
		else
		{
			target.setLine(1, "$" + newPrice);
		}

		target.update();

		Communications.sendMessage("set-price", sender, new NamedString("price", newPrice));

		return true;
	}

	private void sendUsage(CommandSender sender)
	{
		// Prints only the lines for the permissions the sender holds, so a sender without any of
		// them gets no output.
		if (sender.hasPermission("signcart.setprice"))
		{
			sender.sendMessage(
					"/signcart <cost> When looking at a sign, sets the cost to the specified amount");
		}

		if (sender.hasPermission("signcart.setlocation"))
		{
			sender.sendMessage("/signcart remember Remember your current location");
		}

		if (sender.hasPermission("signcart.setlocation"))
		{
			sender.sendMessage(
					"/signcart set Set the remembered location to the specified sign, for redstone usage. (See video)");
		}

		if (sender.hasPermission("signcart.editextension"))
		{
			sender.sendMessage(
					"/signcart ext add <name> Add a player to get a split of the profits! (Up to 3 per sign)");
			sender.sendMessage("/signcart ext remove <name> Remove a player from the profits");
		}

		if (sender.hasPermission("signcart.editriderless"))
		{
			sender.sendMessage("/signcart riderless See the different riderless carts");
			sender.sendMessage("/signcart riderless <type> Set the riderless type");

			if (sender.hasPermission("signcart.editriderless.spawnitems"))
			{
				sender.sendMessage("/signcart riderless item <id>[:<damage>]x<amount>");
			}
		}
	}
}

/*
 * Lists the minecart kinds a riderless sign can spawn, each with the display name used on signs
 * and the entity type to spawn. get matches sign text to a type by that name, and spawn creates
 * the cart and wraps it in a SignCartRider. parseItemStacks turns the item text of a sign into
 * stacks, which spawn puts into chest carts or, for coal, hands to furnace carts through
 * reflection on the cart's handle object.
 */
package com.github.selnolio.signcart;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Minecart;
import org.bukkit.entity.minecart.PoweredMinecart;
import org.bukkit.entity.minecart.StorageMinecart;
import org.bukkit.inventory.ItemStack;

public enum RiderlessType {
	EMPTY_MINECART("Minecart", EntityType.MINECART), CHEST_MINECART("ChestCart",
			EntityType.MINECART_CHEST), FURNACE_MINECART("BurnCart",
			EntityType.MINECART_FURNACE), TNT_MINECART("TnTCart",
			EntityType.MINECART_TNT), MOBSPAWNER_MINECART("MobCart",
			EntityType.MINECART_MOB_SPAWNER), HOPPER_MINECART("HopCart",
			EntityType.MINECART_HOPPER);

	private String name;
	private EntityType type;

	RiderlessType(String displayName, EntityType entityType) {
		this.name = displayName;
		this.type = entityType;
	}

	/**
	 * Spawns the cart at loc and returns the wrapper whether or not the items loaded; calledFrom
	 * is used only to aim a furnace cart, and line3 must not be null since it is searched for an
	 * x.
	 */
	public SignCartRider spawn(Location loc, Location calledFrom, String line3) {
		Minecart cart = (Minecart) loc.getWorld().spawnEntity(loc, this.type);

		SignCartRider res = new SignCartRider(cart);

		// Items are read only when the line has an x and the cart is not a plain minecart; TNT,
		// spawner and hopper carts have no case in the switch, so their parsed items are dropped.
		if (line3.indexOf("x") >= 0 && this != EMPTY_MINECART) {
			List<ItemStack> itemStacks = parseItemStacks(line3);

			for (ItemStack stk : itemStacks) {
				switch (this) {
				case CHEST_MINECART:
					StorageMinecart storageCart = (StorageMinecart) cart;

					storageCart.getInventory().addItem(stk);
					break;
				case FURNACE_MINECART:
					PoweredMinecart furnCart = (PoweredMinecart) cart;

					// Only coal affects a furnace cart and other stacks are ignored; a stack of 2
					// coal sets the field named c to 7200.
					if (stk.getType() == Material.COAL) {
						// try to advance the timer using reflection
						Object handle = null;
						try {
							// getHandle is looked up on the superclass of the cart's class; any
							// failure in this block, such as a missing method or field, is caught,
							// printed and reported with the CRAFT_BUKKIT_ONLY console message, and
							// the cart stays spawned.
							Class parent = furnCart.getClass().getSuperclass();
							Method methodGetHandle = parent
									.getMethod("getHandle");
							handle = methodGetHandle.invoke(furnCart);
							Field burnTime = handle.getClass().getDeclaredField(
									"c");
							burnTime.setAccessible(true);
							burnTime.setInt(handle, 3600 * stk.getAmount());

							Field xField = handle.getClass().getField("a");
							Field zField = handle.getClass().getField("b");
							// The push direction is away from the calling location, towards the cart.
							xField.setDouble(handle, loc.getX() - calledFrom.getX());
							// For a cart at x 10, z 5 called from x 8, z 5, the values set are 2
							// and 0.
							zField.setDouble(handle, loc.getZ() - calledFrom.getZ());
						} catch (Exception e) {
							System.err.println(furnCart.getClass()
									.getCanonicalName());
							if (handle != null) {
								System.err.println(handle.getClass()
										.getCanonicalName());
							}
							e.printStackTrace();

							Communications
									.sendMessage(Communications.CRAFT_BUKKIT_ONLY);
						}
					}
					break;
				}
			}
		}

		return res;
	}

	/**
	 * Parses the given line of item stacks separated by semicolons, each in
	 * the form idxamount or id:damagexamount. Entries that are not numbers
	 * are skipped.
	 * 
	 * @param line the line to parse
	 * @return the parsed item stacks
	 */
	public static List<ItemStack> parseItemStacks(String line) {
		List<ItemStack> result = new ArrayList<ItemStack>();

		// Each semicolon-separated entry stands alone, so a bad entry is skipped without losing
		// the others: "1x5;abc;4:2x10" yields two stacks.
		String[] splitItems = line.split(";");
		for (String item : splitItems) {
			try {
				// "4:2x10" splits into id 4, damage 2, amount 10; without ":" damage stays 0.
				String[] amAndId = item.split("x");
				String[] idAndDmg = amAndId[0].split(":");

				int id = -1;
				int dmg = 0;
				int amount = -1;

				if (idAndDmg.length == 2) {
					id = Integer.valueOf(idAndDmg[0]);
					dmg = Integer.valueOf(idAndDmg[1]);
				} else {
					id = Integer.valueOf(idAndDmg[0]);
				}

				amount = Integer.valueOf(amAndId[1]);

				ItemStack stack = new ItemStack(id, amount);
				// The number after the colon is stored as the stack's durability, cast to short.
				stack.setDurability((short) dmg);

				result.add(stack);
			} catch (NumberFormatException e) {
			}
		}

		return result;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Returns the first type, in declaration order, whose display name starts the line, ignoring
	 * case, so "chestcart 5" gives CHEST_MINECART; null when none match.
	 */
	public static RiderlessType get(String line) {
		for (RiderlessType rt : RiderlessType.values()) {
			if (line.toLowerCase().startsWith(rt.toString().toLowerCase()))
				return rt;
		}

		return null;
	}

}

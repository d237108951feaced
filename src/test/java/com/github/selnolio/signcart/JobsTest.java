/*
 * Drives each feature end to end through the loaded plug-in. setUp starts the server through
 * ServerFixture, then joinBoth adds alice with every permission and bob with only the two use
 * permissions and $20. Most tests build a ride sign with rideSign, have bob punch it through ride,
 * and then check balances, chat messages, sign lines, cart positions and velocities. Tests that
 * need several purchases in a row first call restart with delay-between-uses set to 0 and then
 * call joinBoth again, because the old players belonged to the server that restart replaced.
 */
package com.github.selnolio.signcart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.logging.Level;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Minecart;
import org.bukkit.entity.Player;
import org.bukkit.entity.minecart.StorageMinecart;
import org.bukkit.potion.PotionEffectType;
import org.junit.Test;

/**
 * One test for each thing the plug-in does, through the plug-in as the server loads it.
 */
public class JobsTest extends ServerFixture {
	/**
	 * Magnitude of the velocity the tests expect along one axis of a freshly pushed cart; the sign
	 * of the value gives the direction.
	 */
	private static final double PUSH = 2147483646;

	/**
	 * Reassigned by joinBoth, so after a restart these refer to players on the new server.
	 */
	private Player alice;
	private Player bob;

	@Override
	public void setUp() throws Exception {
		// Must run first, since joinBoth needs the server that it starts.
		super.setUp();
		joinBoth();
	}

	private void joinBoth() {
		alice = join("alice", 0, 64, -3, "*");
		bob = join("bob", 0, 64, 2, "signcart.use", "signcart.useriderless");
		// With $20, a $5 fare shows up as a drop to 15.
		economy.setBalance("bob", 20);
	}

	/** A SignCart sign at 0 64 0 facing north, with a rail beside it. */
	private Block rideSign() {
		// A rail beside the sign lets a cart spawn; without a rail in reach the purchase fails, as
		// aCartSpawnsOnTheFirstRailNearTheSign in RulesTest shows.
		rail(1, 64, 0);
		// On a north-facing sign, '->' gives the -PUSH x velocity checked in sellsARide.
		return sign(alice, 0, 64, 0, BlockFace.NORTH, "[SignCart] ->");
	}

	private Minecart ride() {
		// The cart is read back as bob's vehicle, so this returns null if the purchase was
		// refused.
		server.punch(bob, rideSign());
		return (Minecart) bob.getVehicle();
	}

	@Test
	public void enablesWithTheEconomyAndWritesItsConfig() throws Exception {
		assertTrue(server.getPlugin().isEnabled());
		assertTrue(logged(Level.INFO, "SignCart enabled"));
		assertArrayEquals(Files.readAllBytes(Paths.get(getClass().getResource("/config.yml").toURI())),
				Files.readAllBytes(CONFIG.toPath()));
		// The price line shows the default cost from that config, formatted as a double.
		assertEquals("$5.0", rideSign().getLines()[1]);
		command(alice, "/signcart");
		// With '*', alice sees every usage line; listsTheUsageTheSenderMayUse shows the shorter
		// list for fewer permissions.
		assertEquals(8, alice.getMessages().size());
	}

	@Test
	public void disablesItselfWithoutAnEconomy() throws Exception {
		// Unlike the server that setUp starts, this one has no economy registered.
		Server bare = new Server();
		bare.loadPlugin();
		assertFalse(bare.getPlugin().isEnabled());
		// The fixture's handler sits on the logger named SignCart, so it also catches what this
		// second server's plug-in logs.
		assertTrue(logged(Level.SEVERE, "No economy found through Vault"));
		Player carol = bare.join("carol", new Location(bare.getWorld(), 0, 64, 2), "*");
		// The price line stays empty because the disabled plug-in does not fill in the sign.
		assertEquals("", bare.placeSign(carol, 0, 64, 0, BlockFace.NORTH, "[SignCart]").getLines()[1]);
		bare.dispatchCommand(carol, "/signcart");
		// The command is not registered either, so the server answers as it does for any unknown
		// command.
		assertEquals(Arrays.asList("Unknown command. Type \"/help\" for help."), carol.getMessages());
	}

	@Test
	public void disableEndsEveryRide() {
		Minecart cart = ride();
		server.disablePlugin();
		assertTrue(cart.isDead());
		// Bob is put back where he joined, 0 64 2, and not left where the cart was.
		assertEquals("0.0 64.0 2.0", at(bob));
		assertTrue(logged(Level.INFO, "SignCart disabled"));
	}

	@Test
	public void placesASignCartSign() {
		assertArrayEquals(new String[] {"[SignCart] ->", "$5.0", "===========", ChatColor.YELLOW + "Punch to Ride"},
				rideSign().getLines());
	}

	@Test
	public void placesARiderlessSign() {
		// With no type given, a riderless sign gets the first type, Minecart, in front of the
		// price.
		assertArrayEquals(new String[] {"[NoRider]", "Minecart $5.0", "===========", ChatColor.YELLOW + "Punch to Buy"},
				sign(alice, 0, 64, 0, BlockFace.NORTH, "[NoRider]").getLines());
	}

	@Test
	public void placesAnExtensionBesideOneSignCart() {
		assertEquals("", sign(alice, 5, 64, 5, BlockFace.NORTH, "[CartShare]").getLines()[1]);
		assertEquals("There is no SignCart sign beside this one.", last(alice));
		rideSign();
		assertEquals("alice", sign(alice, 0, 64, -1, BlockFace.NORTH, "[CartShare]").getLines()[1]);
		sign(alice, 0, 64, 2, BlockFace.NORTH, "[SignCart]");
		// With SignCart signs at 0 64 0 and 0 64 2, a sign at 0 64 1 touches both and is refused.
		assertEquals("", sign(alice, 0, 64, 1, BlockFace.NORTH, "[CartShare]").getLines()[1]);
		assertEquals("There is more than one SignCart sign beside this one.", last(alice));
	}

	@Test
	public void placesATeleportSign() {
		Block teleport = sign(alice, 0, 64, 0, BlockFace.NORTH, "[Teleport]");
		// A teleport sign shows $0 rather than the default $5.0, and the reply tells the placer to
		// give it a target with remember and set.
		assertEquals("$0", teleport.getLines()[1]);
		assertEquals("Remember to use /signcart remember and /signcart set", last(alice));
	}

	@Test
	public void sellsARide() {
		rideSign();
		// This CartShare sign names only alice, so she receives the whole fare: bob goes from 20
		// to 15 and alice from 0 to 5.
		sign(alice, 0, 64, 1, BlockFace.NORTH, "[CartShare]");
		Minecart cart = ride();
		assertEquals(15, economy.getBalance("bob"), 0);
		assertEquals(5, economy.getBalance("alice"), 0);
		assertEquals(Arrays.asList("You paid $5.0 for a ride.", "Enjoy the ride!"), bob.getMessages());
		assertEquals("You received $5.0 of the $5.0 that bob paid.", last(alice));
		assertEquals(EntityType.MINECART, cart.getType());
		// The cart spawns on the rail at 1 64 0, not on the sign's block.
		assertEquals("1.0 64.0 0.0", at(cart));
		// '->' on a north-facing sign pushes toward negative x.
		assertEquals(-PUSH, cart.getVelocity().getX(), 0);
		assertTrue(cart.isSlowWhenEmpty());
	}

	@Test
	public void sellsARiderlessChestCart() {
		rail(1, 64, 0);
		Block sign = existingSign(0, 64, 0, "[NoRider] <-", "ChestCart $5.0", "1:2x5;263:-1x4", "");
		server.punch(bob, sign);
		// A riderless cart is not anyone's vehicle, so it is found among the world's entities.
		StorageMinecart cart = (StorageMinecart) carts().get(0);
		assertTrue(cart.isEmpty());
		// The contents list the entries in sign order, keeping the -1 damage on 263.
		assertEquals("[1:2x5, 263:-1x4]", cart.getInventory().getContents().toString());
		assertEquals(15, economy.getBalance("bob"), 0);
		assertEquals("You paid $5.0 for a cart.", last(bob));
		assertEquals(PUSH, cart.getVelocity().getX(), 0);
	}

	@Test
	public void sellsByRedstone() throws Exception {
		// A zero delay keeps the later purchases in this test from being refused as too soon after
		// the first.
		restart("delay-between-uses: 0\n");
		joinBoth();
		Block sign = rideSign();
		// remember stores alice's spot 0 64 -3 and set writes it onto the sign, giving the
		// redstone purchase a point to look for a rider near.
		command(alice, "/signcart remember");
		alice.lookAt(sign);
		command(alice, "/signcart set");
		bob.teleport(new Location(world, 0, 64, -2));
		server.power(sign);
		assertEquals(15, economy.getBalance("bob"), 0);
		assertSame(carts().get(0), bob.getVehicle());
		// Unpowering sells nothing: bob's balance and the cart count stay the same.
		server.unpower(sign);
		assertEquals(15, economy.getBalance("bob"), 0);
		assertEquals(1, carts().size());

		rail(1, 64, 5);
		Block riderless = sign(alice, 0, 64, 5, BlockFace.NORTH, "[NoRider]");
		// While the fresh riderless sign costs $5, power alone spawns nothing; after /signcart 0
		// sets the price to 0, the same power spawns a second cart.
		server.power(riderless);
		assertEquals(1, carts().size());
		alice.lookAt(riderless);
		command(alice, "/signcart 0");
		server.power(riderless);
		assertEquals(2, carts().size());

		rail(1, 64, 9);
		// This sign carries its own location lines naming 0 64 -3, so bob, still near it, pays the
		// $2 fare, 15 to 13, for a chest cart.
		server.power(existingSign(0, 64, 9, "[NoRider]", "ChestCart $2.0", "5.0; 0.0", "64.0 -3.0"));
		assertEquals(13, economy.getBalance("bob"), 0);
		assertEquals(EntityType.MINECART_CHEST, carts().get(2).getType());
	}

	@Test
	public void protectsItsCarts() {
		Minecart cart = ride();
		// Damage from another player leaves the cart alive.
		server.damage(alice, cart);
		assertFalse(cart.isDead());
		// A right-click while bob rides does not take his seat.
		server.rightClick(alice, cart);
		assertSame(bob, cart.getPassenger());
		server.dismount(bob);
		// Once the cart is empty, alice's right-click removes it instead of seating her, and bob
		// ends at his starting point 0 64 2.
		server.rightClick(alice, cart);
		assertTrue(cart.isDead());
		assertNull(alice.getVehicle());
		assertEquals("0.0 64.0 2.0", at(bob));
	}

	@Test
	public void endsARideAgainstABlock() throws Exception {
		Minecart cart = ride();
		// A collision removes the cart and leaves bob on the cart's rail at 1 64 0, unlike
		// quitting or disabling, which put him back at 0 64 2.
		server.collide(cart);
		assertTrue(cart.isDead());
		assertEquals("Your ride is over.", last(bob));
		assertEquals("1.0 64.0 0.0", at(bob));

		restart("delay-between-uses: 0\n");
		joinBoth();
		rail(1, 64, 5);
		// A free riderless sign with blank location lines still spawns on power, and its cart is
		// removed by a collision too.
		server.power(existingSign(0, 64, 5, "[NoRider]", "Minecart $0", "", ""));
		Minecart riderless = carts().get(0);
		server.collide(riderless);
		assertTrue(riderless.isDead());
	}

	@Test
	public void endsTheRideOfAPlayerWhoQuits() {
		Minecart cart = ride();
		server.quit(bob);
		assertTrue(cart.isDead());
		// Bob is put back at 0 64 2 as he leaves.
		assertEquals("0.0 64.0 2.0", at(bob));
	}

	@Test
	public void teleportsARider() throws Exception {
		restart("signcart:\n  teleport:\n    time: 100\n");
		joinBoth();
		Block teleport = sign(alice, 1, 62, 0, BlockFace.NORTH, "[Teleport]");
		// alice remembers 50 64 50 and writes it onto the teleport sign; that is where bob's new
		// cart must appear.
		alice.teleport(new Location(world, 50, 64, 50));
		command(alice, "/signcart remember");
		alice.lookAt(teleport);
		command(alice, "/signcart set");
		world.spawnEntity(new Location(world, 9, 64, 9), EntityType.MINECART);
		world.spawnEntity(new Location(world, 9, 64, 8), EntityType.MINECART);
		Minecart cart = ride();
		server.tick();
		// The first tick after the ride starts gives bob the CONFUSION effect.
		assertEquals(PotionEffectType.CONFUSION, bob.getActivePotionEffects().get(0).getType());
		// The config sets the teleport time to 100; the test waits 150 ms before ticking again.
		Thread.sleep(150);
		for (int i = 0; i < 6; i++) {
			server.tick();
		}
		// The old cart is removed and bob rides a new one at 50 64 50, pushed toward negative x
		// with no z component.
		assertTrue(cart.isDead());
		Minecart moved = (Minecart) bob.getVehicle();
		assertEquals("50.0 64.0 50.0", at(moved));
		assertEquals(-PUSH, moved.getVelocity().getX(), 0);
		assertEquals(0, moved.getVelocity().getZ(), 0);
		// The new cart ends on a collision just as the first one would.
		server.collide(moved);
		assertTrue(moved.isDead());
	}

	@Test
	public void listsTheUsageTheSenderMayUse() {
		Player erin = join("erin", 0, 64, 0, "signcart.setlocation");
		command(erin, "/signcart");
		command(erin, "/signcart fly");
		// erin holds only signcart.setlocation, so both calls, the bare command and the unknown
		// 'fly', list just the remember and set lines.
		assertEquals(Arrays.asList("/signcart remember Remember your current location",
				"/signcart set Set the remembered location to the specified sign, for redstone usage. (See video)",
				"/signcart remember Remember your current location",
				"/signcart set Set the remembered location to the specified sign, for redstone usage. (See video)"),
				erin.getMessages());
	}

	@Test
	public void setsThePrice() {
		Block sign = rideSign();
		alice.lookAt(sign);
		command(alice, "/signcart 7.5");
		assertEquals("$7.5", sign.getLines()[1]);
		assertEquals("Price set to $7.5.", last(alice));
		bob.lookAt(sign);
		// bob lacks the permission to set prices, so the sign keeps $7.5.
		command(bob, "/signcart 1");
		assertEquals("You do not have permission to do that.", last(bob));
		assertEquals("$7.5", sign.getLines()[1]);
		Block riderless = sign(alice, 0, 64, 5, BlockFace.NORTH, "[NoRider]");
		alice.lookAt(riderless);
		command(alice, "/signcart 2");
		// On a riderless sign the type name stays in front of the new price.
		assertEquals("Minecart $2.0", riderless.getLines()[1]);
		server.dispatchCommand(server.getConsoleSender(), "/signcart 3");
		// The console is refused with the player-only reply.
		assertEquals(Arrays.asList("Only a player can do that."), server.getConsoleSender().getMessages());
		alice.lookAt(null);
		command(alice, "/signcart 3");
		assertEquals("You are not looking at a sign that fits.", last(alice));
	}

	@Test
	public void remembersAndSetsALocation() {
		Block sign = rideSign();
		alice.lookAt(sign);
		command(alice, "/signcart set");
		assertEquals("/signcart riderless item <id>[:<damage>]x<amount>", last(alice));
		command(alice, "/signcart remember");
		assertEquals("Location remembered; now look at a sign and use /signcart set.", last(alice));
		command(alice, "/signcart set");
		assertEquals("Location written onto the sign.", last(alice));
		assertArrayEquals(new String[] {"[SignCart] ->", "$5.0", "5.0; 0.0", "64.0 -3.0"}, sign.getLines());
	}

	@Test
	public void addsAndRemovesExtensionNames() {
		rideSign();
		Block ext = sign(alice, 0, 64, 1, BlockFace.NORTH, "[CartShare]");
		alice.lookAt(ext);
		command(alice, "/signcart ext add bob");
		assertEquals("bob now gets a share.", last(alice));
		command(alice, "/signcart ext add carol");
		command(alice, "/signcart ext remove bob");
		assertEquals("bob no longer gets a share.", last(alice));
		assertArrayEquals(new String[] {"[CartShare]", "alice", "carol", ""}, ext.getLines());
		command(alice, "/signcart ext remove bob");
		assertEquals("Nobody called bob is on this sign.", last(alice));
	}

	@Test
	public void listsAndSetsRiderlessTypes() {
		command(alice, "/signcart riderless");
		// Types are numbered from 1; a command can pick one by its number or by its name in any
		// case.
		assertEquals(Arrays.asList("1: Minecart", "2: ChestCart", "3: BurnCart", "4: TnTCart", "5: MobCart", "6: HopCart"),
				alice.getMessages());
		Block sign = sign(alice, 0, 64, 0, BlockFace.NORTH, "[NoRider]");
		alice.lookAt(sign);
		command(alice, "/signcart riderless 2");
		assertEquals("ChestCart $5.0", sign.getLines()[1]);
		command(alice, "/signcart riderless hopcart");
		assertEquals("HopCart $5.0", sign.getLines()[1]);
		command(alice, "/signcart riderless boat");
		command(alice, "/signcart riderless -2");
		// subList(6, 8) takes the two replies after the six listed types, so setting a valid type
		// sends no message.
		assertEquals(Arrays.asList("Unknown cart type: boat", "Unknown cart type: -2"),
				alice.getMessages().subList(6, 8));
	}

	@Test
	public void writesTheItemList() {
		Block sign = sign(alice, 0, 64, 0, BlockFace.NORTH, "[NoRider]");
		alice.lookAt(sign);
		command(alice, "/signcart riderless item 1:2x5;263x4");
		assertEquals("1:2x5;263x4", sign.getLines()[2]);
		assertEquals("Items written onto the sign.", last(alice));
		command(alice, "/signcart riderless item nothing");
		// A list with no readable entry gets the usage line, and the old list stays on the sign.
		assertEquals("/signcart riderless item <id>[:<damage>]x<amount>", last(alice));
		assertEquals("1:2x5;263x4", sign.getLines()[2]);
	}
}

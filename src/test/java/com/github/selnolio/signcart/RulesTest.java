/*
 * Checks the rules behind each feature, one test per rule, often as a table of cases run against
 * the same sign position. startWith restarts with delay-between-uses set to 0, so repeated
 * purchases within one test are not refused, then joins alice with every permission and bob with
 * the use permissions and $100. Each case reads its outcome from balances, the newest cart, sign
 * lines or the warnings kept in logs. Some loops clear logs first, so that a warning from an
 * earlier case cannot satisfy a later one.
 */
package com.github.selnolio.signcart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.logging.Level;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Minecart;
import org.bukkit.entity.Player;
import org.bukkit.entity.minecart.PoweredMinecart;
import org.bukkit.util.Vector;
import org.junit.Test;

/**
 * The rules that the plug-in's actions rest on, through the plug-in as the server loads it.
 */
public class RulesTest extends ServerFixture {
	private static final double PUSH = 2147483646;
	private static final String NO_PERMISSION = "You do not have permission to do that.";

	private Player alice;
	private Player bob;

	/** Restarts with the given config and no delay between carts; alice is op, bob has $100. */
	private void startWith(String config) throws Exception {
		// The given config follows the zero-delay line, so a test can only add keys to it.
		restart("delay-between-uses: 0\n" + config);
		alice = join("alice", 0, 64, -3, "*");
		bob = join("bob", 0, 64, 2, "signcart.use", "signcart.useriderless");
		economy.setBalance("bob", 100);
	}

	/**
	 * Takes the last minecart in the world's entity order as the one just bought; an empty world
	 * throws, since the index is then -1.
	 */
	private Minecart newest() {
		return carts().get(carts().size() - 1);
	}

	@Test
	public void costOnASignFallsBackToTheDefaultWhenUnreadable() throws Exception {
		startWith("");
		rail(1, 64, 0);
		Object[][] cases = {{"Ride $3", 3.0, null}, {"$0", 0.0, null}, {"3", 5.0, "Missing dollar sign"},
			{"$", 5.0, "Missing cost"}, {"$-1", 5.0, "Invalid cost '$-1'"}, {"$NaN", 5.0, "Invalid cost '$NaN'"},
			{"$Infinity", 5.0, "Invalid cost '$Infinity'"}, {"$abc", 5.0, "Invalid cost '$abc'"}};
		for (Object[] c : cases) {
			logs.clear();
			double before = economy.getBalance("bob");
			server.punch(bob, existingSign(0, 64, 0, "[SignCart]", (String) c[0], "", ""));
			// The expected fare is compared with the drop in bob's balance during this punch
			// alone.
			assertEquals((String) c[0], (Double) c[1], before - economy.getBalance("bob"), 0);
			// A null warning turns into the text 'null', which must not appear; any other warning
			// must appear with the sign's position and bob as the user.
			assertEquals((String) c[0], c[2] != null, logged(Level.WARNING, "Misconfigured sign at 0 64 0 (used by bob): " + c[2]));
		}
	}

	@Test
	public void locationInfoIsReadOnlyWhenWellFormed() throws Exception {
		startWith("");
		rail(1, 64, 0);
		// Bob moves to 0 64 -3, the point that every location line in the table names.
		bob.teleport(new Location(world, 0, 64, -3));
		String[][] bad = {{"5", "5; 0", "64 -3", "Missing dollar sign"}, {"$", "5; 0", "64 -3", "No cost specified"},
			{"$x", "5; 0", "64 -3", "Invalid cost '$x'"}, {"$-1", "5; 0", "64 -3", "Invalid cost '$-1'"},
			{"$5", "5;0", "64 -3", "Line 3 does not match 'radius; x'"}, {"$5", "5; a", "64 -3", "Line 3 does not match"},
			{"$5", "5; 0", "64  -3", "Line 4 does not match 'y z'"}, {"$5", "5; 0", "64 z", "Line 4 does not match"}};
		for (String[] c : bad) {
			logs.clear();
			server.power(existingSign(0, 64, 0, "[SignCart]", c[0], c[1], c[2]));
			assertTrue(c[3], logged(Level.WARNING, "(used by redstone): " + c[3]));
		}
		// None of the badly formed signs charged anyone.
		assertEquals(100, economy.getBalance("bob"), 0);
		Block good = existingSign(0, 64, 0, "[SignCart]", "$5", "2; 0.5", "64 -3");
		Player carol = join("carol", 0, 64, -2, "signcart.use");
		economy.setBalance("carol", 10);
		server.power(good);
		// Both players are within the radius of 2: bob stands on the point and carol one block
		// from it, and only bob is charged.
		assertEquals(Arrays.asList(95.0, 10.0), Arrays.asList(economy.getBalance("bob"), economy.getBalance("carol")));
		economy.setBalance("bob", 0);
		// Once bob cannot pay, the next power charges carol instead, 10 to 5.
		server.power(good);
		assertEquals(5, economy.getBalance("carol"), 0);
		carol.teleport(new Location(world, 0, 64, 30));
		// With carol at 0 64 30, far outside the radius, no one is charged and only two carts
		// exist.
		server.power(good);
		assertEquals(5, economy.getBalance("carol"), 0);
		assertEquals(2, carts().size());
	}

	@Test
	public void takingsAreSplitInWholeCentsAmongTheExtensionNames() throws Exception {
		startWith("");
		rail(1, 64, 0);
		Block sign = sign(alice, 0, 64, 0, BlockFace.NORTH, "[SignCart]");
		alice.lookAt(sign);
		command(alice, "/signcart 10");
		alice.lookAt(sign(alice, 0, 64, 1, BlockFace.NORTH, "[CartShare]"));
		// The CartShare sign at 0 64 1 already names alice; carol is added to it.
		command(alice, "/signcart ext add carol");
		Player dave = join("dave", 5, 64, 5, "signcart.ext.place");
		// dave's own CartShare sign at 0 64 -1 names him, so three names share the $10 fare.
		sign(dave, 0, 64, -1, BlockFace.NORTH, "[CartShare]");
		server.punch(bob, sign);
		assertEquals(90, economy.getBalance("bob"), 0);
		for (String name : new String[] {"alice", "carol", "dave"}) {
			// 10 / 3 is 3.333…, paid as 3.33 to each, so 9.99 of the $10 that bob paid reaches the
			// three names.
			assertEquals(name, 3.33, economy.getBalance(name), 0);
		}
		assertEquals("You received $3.33 of the $10.0 that bob paid.", last(alice));
		assertEquals("You received $3.33 of the $10.0 that bob paid.", last(dave));
	}

	@Test
	public void aCartSpawnsOnTheFirstRailNearTheSign() throws Exception {
		startWith("");
		rail(0, 64, 2);
		rail(-1, 64, 0);
		server.punch(bob, sign(alice, 0, 64, 0, BlockFace.NORTH, "[SignCart]"));
		// Of the rails at 0 64 2 and -1 64 0, the cart spawns on -1 64 0.
		assertEquals("-1.0 64.0 0.0", at(newest()));
		rail(20, 62, 0);
		server.punch(bob, sign(alice, 20, 64, 0, BlockFace.NORTH, "[SignCart]"));
		// A rail two blocks below the sign's level is still found.
		assertEquals("20.0 62.0 0.0", at(newest()));
		server.punch(bob, sign(alice, 40, 64, 0, BlockFace.NORTH, "[SignCart]"));
		assertEquals(2, carts().size());
		assertEquals(90, economy.getBalance("bob"), 0);
		// At 40 64 0 no rail is in reach, so there is no cart, no charge (100 − 5 − 5 = 90) and a
		// warning.
		assertTrue(logged(Level.WARNING, "Misconfigured sign at 40 64 0 (used by bob): No nearby rails"));
	}

	@Test
	public void thePushFollowsTheArrowAndTheFacing() throws Exception {
		startWith("");
		rail(1, 64, 0);
		// Rows give the facing, the arrow and the expected x and z velocities: north and south
		// push along x, east and west along z, '<-' reverses '->', and no arrow leaves the cart at
		// rest.
		Object[][] cases = {{BlockFace.NORTH, "->", -PUSH, 0.0}, {BlockFace.NORTH, "<-", PUSH, 0.0},
			{BlockFace.SOUTH, "->", PUSH, 0.0}, {BlockFace.SOUTH, "<-", -PUSH, 0.0},
			{BlockFace.EAST, "->", 0.0, -PUSH}, {BlockFace.EAST, "<-", 0.0, PUSH},
			{BlockFace.WEST, "->", 0.0, PUSH}, {BlockFace.WEST, "<-", 0.0, -PUSH}, {BlockFace.EAST, "", 0.0, 0.0}};
		for (Object[] c : cases) {
			server.punch(bob, sign(alice, 0, 64, 0, (BlockFace) c[0], "[SignCart] " + c[1]));
			Vector velocity = newest().getVelocity();
			assertEquals(c[0] + c[1].toString(), (Double) c[2], velocity.getX(), 0);
			assertEquals(c[0] + c[1].toString(), (Double) c[3], velocity.getZ(), 0);
			assertTrue(newest().isSlowWhenEmpty());
		}
		// 'nl' before the arrow makes the cart keep its speed when empty.
		server.punch(bob, sign(alice, 0, 64, 0, BlockFace.NORTH, "[SignCart] nl ->"));
		assertFalse(newest().isSlowWhenEmpty());
	}

	@Test
	public void aSecondPunchTooSoonIsRefusedAndFree() {
		// This test skips startWith to keep setUp's default delay, so it joins its own bob and
		// alice.
		Player bob = join("bob", 0, 64, 2, "signcart.use");
		economy.setBalance("bob", 20);
		rail(1, 64, 0);
		Block sign = sign(join("alice", 0, 64, -3, "*"), 0, 64, 0, BlockFace.NORTH, "[SignCart]");
		server.punch(bob, sign);
		server.punch(bob, sign);
		// The second punch gets the wait message, costs nothing and spawns no second cart.
		assertEquals("A cart just left; wait a moment.", last(bob));
		assertEquals(15, economy.getBalance("bob"), 0);
		assertEquals(1, carts().size());
	}

	@Test
	public void itemListsKeepTheReadableEntriesAndFuelFurnaceCarts() throws Exception {
		startWith("");
		rail(4, 64, 7);
		Block sign = sign(alice, 3, 64, 7, BlockFace.NORTH, "[NoRider]");
		alice.lookAt(sign);
		// 'bad', '7' and '3:zx2' are dropped; '1x5', '1:2x5' and '263x4' are kept in their order.
		command(alice, "/signcart riderless item 1x5;1:2x5;bad;7;3:zx2;263x4");
		assertEquals("1x5;1:2x5;263x4", sign.getLines()[2]);
		command(alice, "/signcart riderless 3");
		server.punch(bob, sign);
		PoweredMinecart furnace = (PoweredMinecart) newest();
		// 4 of item 263 on the list give 4 × 3600 = 14400 fuel.
		assertEquals(3600 * 4, furnace.getFuel());
		assertEquals(Arrays.asList(1.0, 0.0), Arrays.asList(furnace.getPushX(), furnace.getPushZ()));
		command(alice, "/signcart riderless item 1x5");
		server.punch(bob, sign);
		// Without a 263 entry the cart gets no fuel.
		assertEquals(0, ((PoweredMinecart) newest()).getFuel());
	}

	@Test
	public void riderlessTypesAreNamedByTheConfigAndMatchedByPrefix() throws Exception {
		startWith("signcart:\n  riderless:\n    names:\n      empty-minecart: Wagon\n      chest-minecart: Crate\n");
		command(alice, "/signcart riderless");
		assertEquals(Arrays.asList("1: Wagon", "2: Crate"), alice.getMessages().subList(0, 2));
		Block sign = sign(alice, 0, 64, 0, BlockFace.NORTH, "[NoRider]");
		assertEquals("Wagon $5.0", sign.getLines()[1]);
		rail(1, 64, 0);
		server.punch(bob, existingSign(0, 64, 0, "[NoRider]", "CRATE of gold $0", "", ""));
		assertEquals(EntityType.MINECART_CHEST, newest().getType());
	}

	@Test
	public void consoleMessagesTakeTheirLevelAndLoseTheirColours() throws Exception {
		// A leading 'warn' or 'fine' sets the log level and is cut from the message, and the §
		// colour code is stripped as well.
		restart("messages:\n  enabled: 'warn\\u00A7eStarted'\n  disabled: fineStopped\n");
		assertTrue(logged(Level.WARNING, "Started"));
		assertFalse(logged(Level.WARNING, "\u00A7"));
		server.disablePlugin();
		assertTrue(logged(Level.FINE, "Stopped"));
		// The disable message is the last record, with its level word removed.
		assertEquals("Stopped", logs.get(logs.size() - 1).getMessage());
	}

	@Test
	public void extensionLinesFillUpAndShiftUp() throws Exception {
		startWith("");
		sign(alice, 0, 64, 0, BlockFace.NORTH, "[SignCart]");
		Block ext = sign(alice, 0, 64, 1, BlockFace.NORTH, "[CartShare]");
		alice.lookAt(ext);
		command(alice, "/signcart ext add bob");
		command(alice, "/signcart ext add carol");
		command(alice, "/signcart ext add dave");
		assertEquals("This sign has no room for another name.", last(alice));
		Player erin = join("erin", 0, 64, 5, "signcart.editextension");
		erin.lookAt(ext);
		command(erin, "/signcart ext remove bob");
		// signcart.editextension alone does not let erin remove someone else's name.
		assertEquals(NO_PERMISSION, last(erin));
		command(alice, "/signcart ext remove alice");
		// alice may remove her own name, and bob and carol move up a line.
		assertArrayEquals(new String[] {"[CartShare]", "bob", "carol", ""}, ext.getLines());
		Player frank = join("frank", 0, 64, 6, "signcart.editextension", "signcart.editextension.other");
		frank.lookAt(ext);
		command(frank, "/signcart ext remove bob");
		// With signcart.editextension.other, frank may remove bob.
		assertArrayEquals(new String[] {"[CartShare]", "carol", "", ""}, ext.getLines());
	}

	@Test
	public void eachGuardedActionNeedsItsPermission() throws Exception {
		startWith("");
		rail(1, 64, 0);
		Block ride = sign(alice, 0, 64, 0, BlockFace.NORTH, "[SignCart]");
		Block riderless = sign(alice, 0, 64, 5, BlockFace.NORTH, "[NoRider]");
		Player nobody = join("nobody", 0, 64, 9);
		economy.setBalance("nobody", 100);
		for (String marker : new String[] {"[SignCart]", "[NoRider]", "[CartShare]", "[Teleport]"}) {
			// Without place permissions, all four sign types are left blank.
			assertEquals("", sign(nobody, 10, 64, 0, BlockFace.NORTH, marker).getLines()[1]);
		}
		server.punch(nobody, ride);
		nobody.lookAt(ride);
		for (String line : new String[] {"ext add x", "ext remove x", "remember", "set", "riderless 2", "0"}) {
			command(nobody, "/signcart " + line);
		}
		// 4 refused signs + 1 refused punch + 6 refused commands = 11 replies.
		assertEquals(Collections.nCopies(11, NO_PERMISSION), nobody.getMessages());
		Player pat = join("pat", 0, 64, 9, "signcart.use", "signcart.editriderless");
		economy.setBalance("pat", 100);
		server.punch(pat, riderless);
		pat.lookAt(riderless);
		command(pat, "/signcart riderless item 1x1");
		// pat, with use and editriderless, is still refused both the riderless purchase and the
		// item list.
		assertEquals(Collections.nCopies(2, NO_PERMISSION), pat.getMessages());
		assertEquals(Arrays.asList(100.0, 100.0), Arrays.asList(economy.getBalance("nobody"), economy.getBalance("pat")));
		assertEquals("===========", riderless.getLines()[2]);
		assertTrue(carts().isEmpty());
	}

	@Test
	public void aPresentConfigIsLoadedAndSavedBack() throws Exception {
		restart("default-cost: 9 # cheap\n");
		// The inline comment is dropped when the loaded config is saved back.
		assertEquals("default-cost: 9\n", new String(Files.readAllBytes(CONFIG.toPath()), StandardCharsets.UTF_8));
		assertEquals("$9.0", sign(join("alice", 0, 64, 0, "*"), 0, 64, 0, BlockFace.NORTH, "[SignCart]").getLines()[1]);
	}
}

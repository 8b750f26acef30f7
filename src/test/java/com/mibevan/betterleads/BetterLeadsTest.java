/*
 * Loads BetterLeads into a StandInServer rooted in a fresh temporary folder and checks its lead,
 * hitch, ownership and buddy-list behaviour by what the server shows: whether event calls came
 * back cancelled, who holds each mob, which entities remain, the files under plugins/BetterLeads
 * and the messages printed. Several tests rewrite config.yml and call reload, which enables the
 * plugin again while players stay online. said() drains the one output buffer, so each message
 * check sees only output printed since the last drain.
 */
package com.mibevan.betterleads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LeashHitch;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandInServer;

//Each job driven as the stand-in server does: BetterLeads loaded through its plugin.yml from the class path
public class BetterLeadsTest
{
	/**
	 * Each test gets a new empty root, removed afterwards, so config and userdata files never
	 * carry over.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Receives everything the server prints: "[to NAME]" messages, already stripped of colour
	 * codes by the server's tell, and a cancelled or not cancelled line per Cancellable event.
	 */
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private StandInServer server;
	private Player steve;
	private Player alex;
	/**
	 * The server hands out one Block object per place, so a later setblock line at 0 64 5 changes
	 * this block's type too.
	 */
	private Block fence;

	//Ownership and both guards on, as most jobs need
	@Before
	public void start() throws IOException
	{
		server = new StandInServer(folder.getRoot());
		server.out = new PrintStream(output, true);
		// Written before load so it is in place when the plugin is enabled; saveDefaultConfig
		// copies only when no config.yml exists, so this one survives.
		write("config.yml", "settings: {config: {ownership: {enabled: true, prevent-damage: {entity: true, block: true}}}}");
		server.load(getClass().getClassLoader());
		steve = server.join("Steve");
		alex = server.join("Alex");
		server.run("setblock 0 64 5 FENCE");
		fence = server.block(0, 64, 5);
	}

	private File file(String name)
	{
		// The plugin's data folder: the server looks under root/plugins and JavaPlugin names the
		// folder after the name in plugin.yml.
		return new File(folder.getRoot(), "plugins/BetterLeads/" + name);
	}

	private void write(String name, String text) throws IOException
	{
		// In start nothing has run yet, so the folder is missing and Files.write would fail
		// without it.
		file(name).getParentFile().mkdirs();
		Files.write(file(name).toPath(), text.getBytes());
	}

	private String read(String name) throws IOException
	{
		return new String(Files.readAllBytes(file(name).toPath()));
	}

	//What was printed since the last call
	private String said()
	{
		String text = output.toString();
		output.reset();
		return text;
	}

	private LivingEntity spawn(EntityType type, String owner)
	{
		return server.spawn(type, owner);
	}

	private boolean click(Player player, Entity entity)
	{
		return server.call(new PlayerInteractEntityEvent(player, entity));
	}

	//Steve fastens the mob to the fence
	private Entity hitched(LivingEntity mob)
	{
		// The mob must be held by Steve first: hitch moves only mobs whose holder is the player
		// onto the new hitch, which is returned.
		mob.setLeashHolder(steve);
		return server.hitch(steve, fence);
	}

	//Whether the player's click puts the mob on the player's lead; the mob is let go again
	private boolean leashes(Player player, LivingEntity mob)
	{
		// Replaces whatever was in hand with five leads, so a lead is there however many earlier
		// calls used.
		server.run("give " + player.getName() + " LEASH 5");
		click(player, mob);
		boolean held = mob.getLeashHolder() == player;
		mob.setLeashHolder(null);
		return held;
	}

	@Test
	public void startWritesDefaultConfigAndReloadLoadsOnlinePlayers() throws IOException
	{
		assertTrue(file("config.yml").delete() && file("userdata/steve.yml").delete());
		server.reload();
		// Only a config.yml copied anew from the plugin jar can hold this entry; the one written
		// in start does not.
		assertTrue(read("config.yml").contains("  - SILVERFISH"));
		assertTrue(file("userdata/steve.yml").exists());
		server.command(steve, "/buddylist");
		// The packed default leaves ownership off, as this reply shows.
		assertEquals("[to Steve] [BetterLeads] This server doesn't have ownership enabled!\n", said());
	}

	@Test
	public void editedSettingsTakeEffectOnReload() throws IOException
	{
		// Ownership stays on, prevent-damage is dropped and allowed-mobs lists only PIG and BAT;
		// only the pig is expected to take a lead.
		write("config.yml", "settings: {config: {ownership: {enabled: true}, global: {allowed-mobs: [PIG, BAT]}}}");
		server.reload();
		LivingEntity wolf = spawn(EntityType.WOLF, "Steve");
		hitched(wolf);
		assertFalse(server.call(new EntityDamageByEntityEvent(alex, wolf)));
		assertFalse(server.breakBlock(alex, fence));
		assertFalse(leashes(steve, spawn(EntityType.COW, null)));
		assertFalse(leashes(steve, spawn(EntityType.BAT, null)));
		assertTrue(leashes(steve, spawn(EntityType.PIG, null)));
	}

	@Test
	public void leashUsesOneLeadNoneInCreativeAndTheLastEmptiesTheHand()
	{
		server.run("give Steve LEASH 2");
		server.run("give Alex LEASH 2");
		server.run("gamemode creative Alex");
		LivingEntity cow = spawn(EntityType.COW, null);
		assertTrue(click(steve, cow));
		assertSame(steve, cow.getLeashHolder());
		assertEquals(1, steve.getItemInHand().getAmount());
		cow.setLeashHolder(null);
		click(steve, cow);
		// The last lead used is expected to leave AIR in hand, not a stack of 0.
		assertEquals(Material.AIR, steve.getItemInHand().getData().getItemType());
		click(alex, spawn(EntityType.PIG, null));
		assertEquals(2, alex.getItemInHand().getAmount());
	}

	@Test
	public void leadTakesMobOffHitchWithNoLeadUsed()
	{
		LivingEntity cow = spawn(EntityType.COW, null);
		Entity hitch = hitched(cow);
		server.run("give Alex LEASH 1");
		assertTrue(click(alex, cow));
		assertSame(alex, cow.getLeashHolder());
		// Alex still holds the one lead, so taking the cow off the hitch used none.
		assertEquals(1, alex.getItemInHand().getAmount());
		assertFalse(server.getEntitiesByClasses(LeashHitch.class).contains(hitch));
	}

	@Test
	public void heldMobIsTiedToClickedMobAndUntiedByAnEmptyHand()
	{
		LivingEntity cow = spawn(EntityType.COW, null);
		LivingEntity pig = spawn(EntityType.PIG, null);
		cow.setLeashHolder(steve);
		assertTrue(click(steve, pig));
		assertSame(pig, cow.getLeashHolder());
		// Alex's hand is AIR from joining; the one Item expected can only come from the world's
		// dropItemNaturally.
		assertTrue(click(alex, pig));
		assertFalse(cow.isLeashed());
		assertEquals(1, server.getEntitiesByClasses(Item.class).size());
	}

	@Test
	public void strangerCannotLeashTamedMobNorTouchItsHitch()
	{
		LivingEntity wolf = spawn(EntityType.WOLF, "Steve");
		assertFalse(leashes(alex, wolf));
		Entity hitch = hitched(wolf);
		// True means cancelled: Alex may not take the wolf off Steve's hitch.
		assertTrue(click(alex, wolf));
		server.run("give Alex AIR");
		assertTrue(click(alex, hitch));
		assertSame(hitch, wolf.getLeashHolder());
	}

	@Test
	public void ownerBuddyAdminAndEveryoneWithoutOwnershipMayLeash() throws IOException
	{
		assertTrue(leashes(alex, spawn(EntityType.WOLF, null)));
		// Herobrine is not online, so the wolf's owner comes back as a tamer that is not a Player.
		assertTrue(leashes(alex, spawn(EntityType.WOLF, "Herobrine")));
		LivingEntity wolf = spawn(EntityType.WOLF, "Steve");
		assertTrue(leashes(steve, wolf));
		server.command(steve, "/addbuddy alex");
		assertTrue(leashes(alex, wolf));
		Player bob = server.join("Bob");
		assertFalse(leashes(bob, wolf));
		server.run("op Bob");
		assertTrue(leashes(bob, wolf));
		Player eve = server.join("Eve");
		// An empty file loads as an empty configuration, so after reload ownership is off and Eve,
		// a stranger, may leash.
		write("config.yml", "");
		server.reload();
		assertTrue(leashes(eve, wolf));
	}

	@Test
	public void strangerCannotHitTamedMob()
	{
		LivingEntity wolf = spawn(EntityType.WOLF, "Steve");
		assertTrue(server.call(new EntityDamageByEntityEvent(alex, wolf)));
		assertFalse(server.call(new EntityDamageByEntityEvent(steve, wolf)));
	}

	@Test
	public void strangerCannotBreakHitchOfTamedMob()
	{
		LivingEntity wolf = spawn(EntityType.WOLF, "Steve");
		Entity hitch = hitched(wolf);
		// Cancelled, so the server leaves the hitch in place and the wolf stays on it.
		assertTrue(server.breakHitch(alex, hitch));
		assertSame(hitch, wolf.getLeashHolder());
		assertFalse(server.breakHitch(steve, hitch));
	}

	@Test
	public void strangerCannotBreakFenceHoldingTamedMob()
	{
		for(Material kind : new Material[] {Material.FENCE, Material.NETHER_FENCE})
		{
			// Puts the fence back each pass: the owner's break at the end of the first pass turned
			// the block to AIR.
			server.run("setblock 0 64 5 " + kind);
			hitched(spawn(EntityType.WOLF, "Steve"));
			assertTrue(server.breakBlock(alex, fence));
			assertEquals(kind, fence.getType());
			assertFalse(server.breakBlock(steve, fence));
		}
	}

	@Test
	public void deathRemovesHitchAndLeavesTheLeadToTheServer()
	{
		LivingEntity cow = spawn(EntityType.COW, null);
		LivingEntity pig = spawn(EntityType.PIG, null);
		hitched(cow);
		pig.setLeashHolder(steve);
		server.kill(cow);
		server.kill(pig);
		// The server's kill removes neither a hitch nor drops a lead, so both checks rest on the
		// plugin.
		assertTrue(server.getEntitiesByClasses(LeashHitch.class).isEmpty());
		assertTrue(server.getEntitiesByClasses(Item.class).isEmpty());
	}

	@Test
	public void joinMakesOrLoadsUserdata() throws IOException
	{
		assertEquals("buddies: []\n", read("userdata/steve.yml"));
		write("userdata/bob.yml", "buddies: [Steve]");
		server.command(server.join("Bob"), "/buddylist");
		assertEquals("[to Bob] [BetterLeads] Your Buddylist: Steve\n", said());
	}

	@Test
	public void buddyCommandsAddRemoveAndListByPartialName() throws IOException
	{
		write("userdata/steve.yml", "buddies: [Bob]");
		server.command(steve, "/addbuddy al");
		server.command(steve, "/buddylist");
		server.command(steve, "/removebuddy bo");
		assertEquals("buddies:\n- Alex\n", read("userdata/steve.yml"));
		assertEquals("[to Steve] [BetterLeads] Alex was added to your Buddylist!\n"
				+ "[to Steve] [BetterLeads] Your Buddylist: Bob, Alex\n"
				+ "[to Steve] [BetterLeads] Bob was removed from your Buddylist!\n", said());
	}

	@Test
	public void adminCommandsWorkOnAnotherPlayersList()
	{
		server.join("Bob");
		server.run("op Bob");
		server.run("chat Bob /addbuddy steve alex");
		server.run("chat Bob /buddylist steve");
		server.run("chat Bob /removebuddy steve al");
		server.run("chat Bob /buddylist steve");
		assertEquals("[to Bob] [BetterLeads] Alex added to the Buddylist of Steve!\n"
				+ "[to Bob] [BetterLeads] Steve's Buddylist: Alex\n"
				+ "[to Bob] [BetterLeads] Alex was removed from the Buddylist of Steve!\n"
				+ "[to Bob] [BetterLeads] Steve's Buddylist is empty!\n", said());
	}

	@Test
	public void commandsRefuseWithTheirOwnMessages() throws IOException
	{
		server.join("Bob");
		server.run("op Bob");
		// Lines run in order, so the Alex added by the third makes the fourth a duplicate; the
		// last, with no chat prefix, goes to the console.
		for(String line : new String[] {"chat Steve /addbuddy zed", "chat Steve /addbuddy steve", "chat Steve /addbuddy alex",
				"chat Steve /addbuddy alex", "chat Steve /removebuddy zed", "chat Steve /buddylist alex", "chat Steve /addbuddy",
				"chat Bob /addbuddy steve zed", "chat Bob /addbuddy steve steve", "chat Bob /buddylist zed", "/buddylist"})
			server.run(line);
		write("config.yml", "");
		server.reload();
		server.run("chat Steve /buddylist");
		String toSteve = "[to Steve] [BetterLeads] ";
		String toBob = "[to Bob] [BetterLeads] ";
		// The usage line has no [BetterLeads] prefix: PluginCommand prints plugin.yml's usage,
		// with <command> replaced by the label, when the executor returns false for a bare
		// /addbuddy.
		assertEquals(toSteve + "Could not find player with the name 'zed'!\n" + toSteve + "Cannot add yourself to your own Buddylist!\n"
				+ toSteve + "Alex was added to your Buddylist!\n" + toSteve + "Alex is already in your Buddylist!\n"
				+ toSteve + "Could not find player with the name 'zed'!\n"
				+ "[to Steve] Invalid argument count for the command 'buddylist'!\n[to Steve] /addbuddy PLAYER, or /addbuddy TARGET BUDDY\n"
				+ toBob + "Could not find players with those names!\n" + toBob + "Cannot add a player to their own Buddylist!\n"
				+ toBob + "Could not find player with the name 'zed'!\n"
				+ "[to CONSOLE] [BetterLeads] Sorry, but only a player can execute that command!\n"
				+ toSteve + "This server doesn't have ownership enabled!\n", said());
	}
}

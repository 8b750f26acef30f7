package com.mibevan.betterleads;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.CommandExecutor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LeashHitch;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Tameable;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public final class BetterLeads extends JavaPlugin
{
	//Default list of leashable mobs, written to the config and replaced by the config's value on enable
	private List<String> allowedMobs = Arrays.asList
			(
					EntityType.CAVE_SPIDER.name(),
					EntityType.SPIDER.name(),
					EntityType.SKELETON.name(),
					EntityType.PIG_ZOMBIE.name(),
					EntityType.ZOMBIE.name(),
					EntityType.CREEPER.name(),
					EntityType.BLAZE.name(),
					EntityType.IRON_GOLEM.name(),
					EntityType.WITCH.name(),
					EntityType.WOLF.name(),
					EntityType.GIANT.name(),
					EntityType.VILLAGER.name(),
					EntityType.COW.name(),
					EntityType.CHICKEN.name(),
					EntityType.HORSE.name(),
					EntityType.SQUID.name(),
					EntityType.SNOWMAN.name(),
					EntityType.SHEEP.name(),
					EntityType.MUSHROOM_COW.name(),
					EntityType.OCELOT.name(),
					EntityType.PIG.name(),
					EntityType.SILVERFISH.name()
			);

	/**
	 * Checked before allowedMobs in validEntity, so a type listed here is never leashable, even if
	 * the config's allowed-mobs names it. This list is neither written to nor read from the
	 * config.
	 */
	private List<String> disallowedMobs = Arrays.asList
			(
					EntityType.BAT.name(),
					EntityType.SLIME.name(),
					EntityType.MAGMA_CUBE.name(),
					EntityType.ENDERMAN.name(),
					EntityType.PLAYER.name(),
					EntityType.GHAST.name(),
					EntityType.WITHER.name(),
					EntityType.ENDER_DRAGON.name(),
					EntityType.UNKNOWN.name()
			);

	//Used to store online player's userdata files (loaded on player's join)
	private HashMap<Player, FileConfiguration> userdata = new HashMap<Player, FileConfiguration>();

	//Server config
	public boolean requireOwnership = false;
	public boolean preventEntityDamage = false;
	public boolean preventBlockDamage = false;


	@Override
	public void onEnable()
	{
		PluginManager pm = getServer().getPluginManager();

		//Register listeners
		pm.registerEvents(new LeadListener(this), this);

		//Register command listeners
		CommandExecutor ce = new BuddylistCommandExecutor(this);
		this.getCommand("addbuddy").setExecutor(ce);
		this.getCommand("removebuddy").setExecutor(ce);
		this.getCommand("buddylist").setExecutor(ce);

		//Create config with default values if it doesn't exist or is invalid
		FileConfiguration config = this.getConfig();
		// Defaults come from the field values, which are then overwritten from the config below.
		config.addDefault("settings.config.ownership.enabled", requireOwnership);
		config.addDefault("settings.config.ownership.prevent-damage.entity", preventEntityDamage);
		config.addDefault("settings.config.ownership.prevent-damage.block", preventBlockDamage);
		config.addDefault("settings.config.global.allowed-mobs", allowedMobs);

		//Save config with the defaults
		config.options().copyDefaults(true);
		saveDefaultConfig();

		//Load policy values
		requireOwnership = config.getBoolean("settings.config.ownership.enabled");
		preventEntityDamage = config.getBoolean("settings.config.ownership.prevent-damage.entity");
		preventBlockDamage = config.getBoolean("settings.config.ownership.prevent-damage.block");
		// Replaces the hard-coded default list. An empty list in the config makes validEntity
		// reject every mob.
		allowedMobs = config.getStringList("settings.config.global.allowed-mobs");

		//Create userdata folder
		File userdataFolder = new File(this.getDataFolder() + "/userdata/");
		// On failure this only logs, so creating userdata files later throws an IOException.
		if(!userdataFolder.exists() && !userdataFolder.mkdirs())
		{
			getLogger().warning("Could not create the 'userdata' Folder!");
		}

		//Get userdata for all online players
		for(Player player : getServer().getOnlinePlayers())
		{
			// Players already online at enable time never fire a join event, so their data is
			// loaded here.
			userdata.put(player, getUserdata(player));
		}
	}


	//Check if this is a mob that you can leash
	public boolean validEntity(Entity entity)
	{
		// Compared by enum constant name, matching the strings stored in the config.
		String mobType = entity.getType().name();

		if(!disallowedMobs.contains(mobType) && allowedMobs.contains(mobType))
		{
			return true;
		}

		return false;
	}


	//Try finding an online player that contains the provided string
	public Player searchPlayers(String userPartial)
	{
		for(Player player : getServer().getOnlinePlayers())
		{
			// Case-insensitive substring match that returns the first online player in iteration
			// order. "ste" matches both "Steve" and "Stephen", and an empty string matches whoever
			// comes first.
			if(player.getName().toLowerCase().contains(userPartial.toLowerCase()))
				return player;
		}

		return null;
	}


	//Add player to player userdata hashmap
	public void addUserdata(Player player)
	{
		userdata.put(player, getUserdata(player));
	}


	//Load player's userdata (create it if it doesn't exist)
	public FileConfiguration getUserdata(Player player)
	{
		// The file name is the lowercased player name, so "Steve" and "steve" share one file.
		File userdataFile = new File(getDataFolder() + "/userdata/" + player.getName().toLowerCase() + ".yml");
		FileConfiguration userdata = null;

		try
		{
			// A new file is created only when none exists. If createNewFile returns false, the
			// else branch loads the path anyway.
			if(!userdataFile.exists() && userdataFile.createNewFile())
			{
				userdata = YamlConfiguration.loadConfiguration(userdataFile);

				//Save default values
				userdata.set("buddies", Arrays.asList());
				// The userdata map is only ever written and removed from, never read, in this
				// class. Every lookup goes back to the file on disk.
				this.userdata.put(player, userdata);
				saveUserdata(player, userdata);
			}
			else
			{
				userdata = YamlConfiguration.loadConfiguration(userdataFile);
				this.userdata.put(player, userdata);
			}
		}
		catch(IOException e)
		{
			getLogger().warning("Could not create userdata file for '" + player.getName() + "'!");
		}

		// Null only when createNewFile throws.
		return userdata;
	}


	//Save player's userdata
	public void saveUserdata(Player player, FileConfiguration userdata)
	{
		File userdataFile = new File(getDataFolder() + "/userdata/" + player.getName().toLowerCase() + ".yml");


		try
		{
			userdata.save(userdataFile.getPath());
		}
		catch(IOException e)
		{
			getLogger().warning("Could not save userdata file '" + player.getName() + ".yml'!");
		}
	}


	//Remove player from player userdata hashmap
	public void removeUserdata(Player player)
	{
		userdata.remove(player);
	}


	//Add player to player's buddylist
	public boolean addBuddylistUser(Player player, Player buddy)
	{
		FileConfiguration userdata = getUserdata(player);
		List<String> buddies = userdata.getStringList("buddies");
		String buddyName = buddy.getName();

		// Exact, case-sensitive name match against the list just read from disk.
		if(!buddies.contains(buddyName))
		{
			buddies.add(buddyName);
			userdata.set("buddies", buddies);
			this.userdata.put(player, userdata);
			saveUserdata(player, userdata);
			return true;
		}

		return false;
	}


	//Remove player from player's buddylist
	public boolean removeBuddylistUser(Player player, String buddy)
	{
		FileConfiguration userdata = getUserdata(player);
		List<String> buddies = userdata.getStringList("buddies");

		if(buddies.contains(buddy))
		{
			buddies.remove(buddy);
			userdata.set("buddies", buddies);
			this.userdata.put(player, userdata);
			saveUserdata(player, userdata);
			return true;
		}

		return false;
	}


	//Try finding a player within a player's buddylist
	public String searchBuddies(Player player, String buddyPartial)
	{
		List<String> buddies = getBuddylist(player);

		for(String buddy : buddies)
		{
			if(buddy.toLowerCase().contains(buddyPartial.toLowerCase()))
				return buddy;
		}

		return null;
	}


	//Get a player's buddylist
	public List<String> getBuddylist(Player player)
	{
		return getUserdata(player).getStringList("buddies");
	}


	//Check if a player has permission to mess with a given entity (always true by default, but if ownership is enabled, this becomes relevant)
	public boolean hasPermission(Entity entity, Player player)
	{
		//Get hitch's entity
		if(entity instanceof LeashHitch)
		{
			// A hitch with nothing leashed stays as the hitch itself, which is not Tameable, so
			// access is granted.
			Entity leashie = getLeashie(entity);

			if(leashie != null)
				entity = leashie;
		}

		//Require ownership of entity
		if(entity instanceof Tameable && requireOwnership)
		{
			Tameable tameableEntity = (Tameable)entity;

			// Untamed mobs, and tamed mobs whose owner is not a Player instance, stay open to
			// everyone even with ownership enabled.
			if(tameableEntity.isTamed() && tameableEntity.getOwner() instanceof Player)
			{
				Player owner = (Player)tameableEntity.getOwner();

				// Owner is compared by reference. The buddy list consulted is the owner's, so the
				// owner must add the player, not the other way round. betterleads.admin bypasses
				// the check.
				if(owner != player && !getBuddylist(owner).contains(player.getName()) && !player.hasPermission("betterleads.admin"))
					return false;
			}
		}

		return true;
	}


	//Get LeashHitch's for specified block
	public LeashHitch getHitch(Block block)
	{
		// Scans every hitch in the world and returns the first one whose location is inside this
		// block.
		Collection<Entity> entities = block.getWorld().getEntitiesByClasses(LeashHitch.class);

		for(Entity entity : entities)
		{
			LeashHitch hitch = (LeashHitch)entity;

			if(block.equals(hitch.getLocation().getBlock()))
			{
				return hitch;
			}
		}

		return null;
	}


	//Check if the block has leash hitch's attached to it
	public boolean hasHitch(Block block)
	{
		if(getHitch(block) != null)
			return true;

		return false;
	}


	//Get entity that is leashed to specified leash holder
	public LivingEntity getLeashie(Entity leashHolder)
	{
		// Scans every living entity in the world and returns only the first one held by this
		// holder. Other mobs on the same holder are not reported.
		Collection<Entity> entities = leashHolder.getWorld().getEntitiesByClasses(LivingEntity.class);

		for(Entity entity : entities)
		{
			LivingEntity livingEntity = (LivingEntity)entity;

			if(livingEntity.isLeashed() && livingEntity.getLeashHolder() == leashHolder)
			{
				return livingEntity;
			}
		}

		return null;
	}


	//Check if the specified leashHolder has entities leashed to it
	public boolean hasLeashies(Entity leashHolder)
	{
		if(getLeashie(leashHolder) != null)
			return true;

		return false;
	}


	//Check and remove one "item" from the specified player and return whether or not it was successfully removed (does not apply to Creative)
	public boolean useItem(Player player)
	{
		// Creative players always succeed without losing the item.
		if(player.getGameMode() == GameMode.CREATIVE)
			return true;
		else if(player.getItemInHand().getAmount() - 1 > 0)
		{
			player.getItemInHand().setAmount(player.getItemInHand().getAmount() - 1);
			return true;
		}
		else if(player.getItemInHand().getAmount() - 1 == 0)
		{
			player.setItemInHand(new ItemStack(Material.AIR));
			return true;
		}
		else
			return false;
	}
}

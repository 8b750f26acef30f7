package com.mibevan.betterleads;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LeashHitch;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Tameable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.hanging.HangingBreakByEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

public class LeadListener implements Listener
{
	private BetterLeads plugin;


	public LeadListener(BetterLeads instance)
	{
		plugin = instance;
	}


	//Handle attaching, moving and detaching leads on right-clicked entities
	@EventHandler
	public void onPlayerInteractEntity(PlayerInteractEntityEvent event)
	{
		Player player = event.getPlayer();
		Entity entity = event.getRightClicked();

		//Player is allowed to interact here
		if(plugin.hasPermission(entity, player) && plugin.validEntity(entity) && entity instanceof LivingEntity)
		{
			LivingEntity targetEntity = (LivingEntity)entity;

			//Attach entity
			if(!plugin.hasLeashies(entity) && plugin.hasLeashies(player) && entity != plugin.getLeashie(player))
			{
				//Attach the player's leashed entity to the clicked entity
				plugin.getLeashie(player).setLeashHolder(targetEntity);
				// Cancelling stops vanilla lead handling from acting on the same click.
				event.setCancelled(true);
			}
			//Attach / detach lead
			else if(player.getItemInHand().getData().getItemType() == Material.LEASH && (!targetEntity.isLeashed() || targetEntity.getLeashHolder() != player) && (targetEntity.isLeashed() || plugin.useItem(player)))
			{
				//Remove the leash, if it is leashed to a leash hitch
				if(targetEntity.isLeashed())
				{
					Entity priorHolder = targetEntity.getLeashHolder();

					if(priorHolder != null && priorHolder instanceof LeashHitch)
					{
						priorHolder.remove();
					}
				}

				//Attach entity to player
				targetEntity.setLeashHolder(player);
				event.setCancelled(true);
			}
			//Detach entity
			else if(plugin.hasLeashies(entity) && !plugin.hasLeashies(player))
			{
				//Drop item and set to null
				plugin.getLeashie(entity).getWorld().dropItemNaturally(plugin.getLeashie(entity).getLocation(), new ItemStack(Material.LEASH));
				plugin.getLeashie(entity).setLeashHolder(null);

				event.setCancelled(true);
			}
		}
		//Player is NOT allowed to interact here
		else
		{
			//Player shouldn't be able to attach leashes to mobs they don't own...
			//Or detach them from hitches holding mobs they don't own
			if((!plugin.hasPermission(entity, player) && player.getItemInHand().getData().getItemType() == Material.LEASH) ||
					(!plugin.hasPermission(entity, player) && entity instanceof LeashHitch))
			{
				event.setCancelled(true);
			}
		}
	}


	//Prevent hitting tamed mobs owned by others
	@EventHandler
	public void onEntityDamageByEntity(EntityDamageByEntityEvent event)
	{
		Entity damager = event.getDamager();
		Entity entity = event.getEntity();

		//Damage by a player is cancelled if enabled in config and the player lacks permission for the entity
		if(entity instanceof Tameable && damager instanceof Player && plugin.preventEntityDamage)
		{
			Player player = (Player)damager;

			if(!plugin.hasPermission(entity, player))
			{
				event.setCancelled(true);
			}
		}
	}


	//Prevent taking leashes from mobs
	@EventHandler
	public void onHangingBreakByEntity(HangingBreakByEntityEvent event)
	{
		Entity remover = event.getRemover();
		Entity entity = event.getEntity();

		//Breaking a hitch is cancelled if the player lacks permission for the leashed entity
		if(entity instanceof LeashHitch && remover instanceof Player && plugin.hasLeashies(entity))
		{
			Player player = (Player)remover;

			if(!plugin.hasPermission(plugin.getLeashie(entity), player))
			{
				event.setCancelled(true);
			}
		}
	}


	@EventHandler
	public void onBlockBreak(BlockBreakEvent event)
	{
		Block block = event.getBlock();
		Player player = event.getPlayer();

		//Validate the block type and hitch
		if((block.getType() == Material.FENCE || block.getType() == Material.NETHER_FENCE) && plugin.hasHitch(block) && plugin.preventBlockDamage)
		{
			LeashHitch hitch = plugin.getHitch(block);

			//Validate the entity and player
			if(plugin.hasLeashies(hitch) && !plugin.hasPermission(plugin.getLeashie(hitch), player))
			{
				event.setCancelled(true);
			}
		}
	}


	//Remove the hitch when a leashed mob dies
	@EventHandler
	public void onEntityDeath(EntityDeathEvent event)
	{
		Entity entity = event.getEntity();

		//Only applies to valid mobs
		if(plugin.validEntity(entity) && entity instanceof LivingEntity)
		{
			LivingEntity targetEntity = (LivingEntity)entity;

			//Only applies to leashed mobs
			if(targetEntity.isLeashed())
			{
				//Remove the leash, if it is leashed to a leash hitch
				Entity leashHolder = targetEntity.getLeashHolder();

				// A hitch holder is removed along with the dead mob. The server itself drops the mob's lead.
				if(leashHolder instanceof LeashHitch)
				{
					leashHolder.remove();
				}
			}
		}
	}


	//Load the player's userdata when they connect
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event)
	{
		Player player = event.getPlayer();

		// Join and quit keep the userdata map in step with online players.
		plugin.addUserdata(player);
	}


	//Remove the player's userdata when they disconnect
	@EventHandler
	public void onPlayerDisconnect(PlayerQuitEvent event)
	{
		Player player = event.getPlayer();

		plugin.removeUserdata(player);
	}
}

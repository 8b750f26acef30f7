//Stand-in for the Bukkit API (see README)
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;

public interface Player extends LivingEntity, CommandSender, AnimalTamer
{
	public GameMode getGameMode();

	public ItemStack getItemInHand();

	public void setItemInHand(ItemStack item);
}

//Stand-in for the Bukkit API (see README)
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public interface World
{
	public Collection<Entity> getEntitiesByClasses(Class<?>... classes);

	public Item dropItemNaturally(Location location, ItemStack item);
}

//Stand-in for the Bukkit API (see README)
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public interface Entity
{
	public EntityType getType();

	public World getWorld();

	public Location getLocation();

	public void remove();
}

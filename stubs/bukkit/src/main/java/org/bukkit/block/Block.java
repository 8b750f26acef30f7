//Stand-in for the Bukkit API (see README)
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;

public interface Block
{
	public World getWorld();

	public Material getType();
}

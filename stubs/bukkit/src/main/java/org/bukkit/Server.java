//Stand-in for the Bukkit API (see README)
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public interface Server
{
	public PluginManager getPluginManager();

	public Collection<? extends Player> getOnlinePlayers();
}

//Stand-in for the Bukkit API (see README)
package org.bukkit;

public enum Material
{
	AIR, LEASH, FENCE, NETHER_FENCE
}

//Stand-in for the Bukkit API (see README)
package org.bukkit;

public enum ChatColor
{
	YELLOW('e'), WHITE('f'), RED('c');

	private final char code;

	private ChatColor(char code)
	{
		this.code = code;
	}

	@Override
	public String toString()
	{
		return "\u00a7" + code;
	}
}

//Stand-in for the Bukkit API (see README)
package org.bukkit.command;

public interface CommandSender
{
	public void sendMessage(String message);

	public String getName();

	public boolean hasPermission(String name);
}

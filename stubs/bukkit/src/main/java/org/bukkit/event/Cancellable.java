//Stand-in for the Bukkit API (see README)
package org.bukkit.event;

public interface Cancellable
{
	public boolean isCancelled();

	public void setCancelled(boolean cancel);
}

//Stand-in for the Bukkit API (see README)
package org.bukkit.event.hanging;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Hanging;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * Unlike Bukkit, this stub gives no removal cause or handler list.
 */
public class HangingBreakByEntityEvent extends Event implements Cancellable
{
	private final Hanging hanging;
	private final Entity remover;
	private boolean cancelled;

	public HangingBreakByEntityEvent(Hanging hanging, Entity remover)
	{
		this.hanging = hanging;
		this.remover = remover;
	}

	public Entity getRemover()
	{
		return remover;
	}

	public Hanging getEntity()
	{
		return hanging;
	}

	public boolean isCancelled()
	{
		return cancelled;
	}

	public void setCancelled(boolean cancel)
	{
		cancelled = cancel;
	}
}

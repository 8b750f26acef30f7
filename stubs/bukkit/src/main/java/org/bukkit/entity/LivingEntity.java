//Stand-in for the Bukkit API (see README)
package org.bukkit.entity;

public interface LivingEntity extends Entity
{
	public boolean isLeashed();

	public Entity getLeashHolder();

	public boolean setLeashHolder(Entity holder);
}

//Stand-in for a Bukkit server's entities (see README): mobs, tameable mobs, leash hitches and dropped items
package standin;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.AnimalTamer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LeashHitch;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Tameable;
import org.bukkit.inventory.ItemStack;

public class StandInEntity implements Entity
{
	final StandInServer server;
	final int id;
	private final EntityType type;
	private final Location location;

	//Numbered in the order they appear in the world
	StandInEntity(StandInServer server, EntityType type, Location location)
	{
		this.server = server;
		this.type = type;
		this.location = location;
		id = ++server.lastId;
		server.entities.add(this);
	}

	public EntityType getType()
	{
		return type;
	}

	public World getWorld()
	{
		return server;
	}

	public Location getLocation()
	{
		return location;
	}

	//Leave the world, letting go of the mobs held on a lead
	public void remove()
	{
		server.entities.remove(this);
		handOver(null);
	}

	//The mobs held on a lead by this are held by the holder given
	void handOver(Entity holder)
	{
		for(Entity entity : server.getEntitiesByClasses(LivingEntity.class))
			if(((LivingEntity)entity).getLeashHolder() == this)
				((LivingEntity)entity).setLeashHolder(holder);
	}

	@Override
	public String toString()
	{
		return "#" + id;
	}

	public static class Mob extends StandInEntity implements LivingEntity
	{
		private Entity holder;

		//Mobs and players stand at the spawn point
		Mob(StandInServer server, EntityType type)
		{
			super(server, type, new Location(server.block(0, 64, 0)));
		}

		public boolean isLeashed()
		{
			return holder != null;
		}

		public Entity getLeashHolder()
		{
			return holder;
		}

		public boolean setLeashHolder(Entity holder)
		{
			this.holder = holder;
			return true;
		}
	}

	public static class Pet extends Mob implements Tameable
	{
		final String owner;

		Pet(StandInServer server, EntityType type, String owner)
		{
			super(server, type);
			this.owner = owner;
		}

		public boolean isTamed()
		{
			return owner != null;
		}

		//The owner's Player while online, else a tamer that is not a Player
		public AnimalTamer getOwner()
		{
			if(owner == null)
				return null;

			Player online = server.players.get(owner.toLowerCase());

			return online != null ? online : () -> owner;
		}
	}

	public static class Hitch extends StandInEntity implements LeashHitch
	{
		Hitch(StandInServer server, Location location)
		{
			super(server, EntityType.LEASH_HITCH, location);
		}
	}

	public static class Drop extends StandInEntity implements Item
	{
		final ItemStack item;

		Drop(StandInServer server, Location location, ItemStack item)
		{
			super(server, EntityType.DROPPED_ITEM, location);
			this.item = item;
		}
	}
}

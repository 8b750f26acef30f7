//Stand-in for a Bukkit server's player (see README): an op has every permission, other players none
package standin;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class StandInPlayer extends StandInEntity.Mob implements Player
{
	private final String name;
	GameMode gameMode = GameMode.SURVIVAL;
	private ItemStack hand = new ItemStack(Material.AIR);

	StandInPlayer(StandInServer server, String name)
	{
		super(server, EntityType.PLAYER);
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public GameMode getGameMode()
	{
		return gameMode;
	}

	public ItemStack getItemInHand()
	{
		return hand;
	}

	public void setItemInHand(ItemStack item)
	{
		hand = item;
	}

	public void sendMessage(String message)
	{
		server.tell(name, message);
	}

	public boolean hasPermission(String permission)
	{
		// The name is ignored, whereas Bukkit applies each permission's declared default, which
		// may grant non-ops.
		return server.ops.contains(name.toLowerCase());
	}

	@Override
	public String toString()
	{
		return name;
	}
}

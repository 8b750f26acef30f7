//Stand-in for a Bukkit server (see README): its plugin manager, its one world and a console for the players
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.hanging.HangingBreakByEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class StandInServer implements Server, PluginManager, World
{
	public PrintStream out = System.out;
	private final File pluginsFolder;
	private final List<ClassLoader> loaders = new ArrayList<ClassLoader>();
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final Map<Method, Listener> handlers = new LinkedHashMap<Method, Listener>();
	final Map<String, StandInPlayer> players = new LinkedHashMap<String, StandInPlayer>();
	final Set<String> ops = new HashSet<String>();
	final List<StandInEntity> entities = new ArrayList<StandInEntity>();
	int lastId;
	private final Map<String, StandInBlock> blocks = new HashMap<String, StandInBlock>();

	private final CommandSender console = new CommandSender()
	{
		public void sendMessage(String message)
		{
			tell("CONSOLE", message);
		}

		public String getName()
		{
			return "CONSOLE";
		}

		public boolean hasPermission(String name)
		{
			return true;
		}
	};

	public StandInServer(File folder)
	{
		pluginsFolder = new File(folder, "plugins");
	}

	//Load every jar in plugins/, then read console lines until "stop" or the end of input
	public static void main(String[] args) throws IOException
	{
		StandInServer server = new StandInServer(new File("."));
		File[] jars = server.pluginsFolder.listFiles((folder, name) -> name.endsWith(".jar"));

		for(File jar : jars == null ? new File[0] : jars)
			server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}));

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

		for(String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine())
		{
			try
			{
				server.run(line.trim());
			}
			catch(RuntimeException e)
			{
				server.out.println("error: " + e);
			}
		}
	}

	//Carry out one console line
	public void run(String line)
	{
		String[] words = line.split(" +");

		switch(words[0])
		{
			case "join": join(words[1]); break;
			case "quit": quit(player(words[1])); break;
			case "op": ops.add(words[1].toLowerCase()); break;
			case "gamemode": player(words[2]).gameMode = GameMode.valueOf(words[1].toUpperCase()); break;
			case "give":
				ItemStack item = new ItemStack(Material.valueOf(words[2].toUpperCase()));
				item.setAmount(words.length > 3 ? Integer.parseInt(words[3]) : 1);
				player(words[1]).setItemInHand(item);
				break;
			case "spawn": out.println(spawn(EntityType.valueOf(words[1].toUpperCase()), words.length > 2 ? words[2] : null)); break;
			case "setblock": ((StandInBlock)block(words, 1)).type = Material.valueOf(words[4].toUpperCase()); break;
			case "hitch": out.println(hitch(player(words[1]), block(words, 2))); break;
			case "click": call(new PlayerInteractEntityEvent(player(words[1]), entity(words[2]))); break;
			case "hit": call(new EntityDamageByEntityEvent(player(words[1]), entity(words[2]))); break;
			case "breakhitch": breakHitch(player(words[1]), entity(words[2])); break;
			case "break": breakBlock(player(words[1]), block(words, 2)); break;
			case "kill": kill(entity(words[1])); break;
			case "chat": command(player(words[1]), line.substring(line.indexOf('/'))); break;
			case "reload": reload(); break;
			case "list": list(); break;
			case "": break;
			default:
				if(!line.startsWith("/"))
					throw new IllegalArgumentException("unknown line: " + line);

				command(console, line);
		}
	}

	//Make and enable the plugin that this class loader's plugin.yml names
	public void load(ClassLoader loader)
	{
		loaders.add(loader);
		enable(loader);
	}

	private void enable(ClassLoader loader)
	{
		try
		{
			JavaPlugin plugin = JavaPlugin.load(this, pluginsFolder, loader);
			plugins.add(plugin);
			plugin.onEnable();
		}
		catch(Exception e)
		{
			out.println("could not enable a plugin: " + e);
		}
	}

	//The plugins are made and enabled anew; the players stay online
	public void reload()
	{
		// Unlike Bukkit's reload, no plugin is disabled first and the same class loaders are
		// reused, so classes and their static fields are not loaded anew.
		plugins.clear();
		handlers.clear();

		for(ClassLoader loader : loaders)
			enable(loader);
	}

	public StandInPlayer join(String name)
	{
		StandInPlayer player = new StandInPlayer(this, name);
		players.put(name.toLowerCase(), player);
		call(new PlayerJoinEvent(player));
		return player;
	}

	public void quit(Player player)
	{
		call(new PlayerQuitEvent(player));
		players.remove(player.getName().toLowerCase());
		player.remove();
	}

	//A mob of that type; WOLF, OCELOT and HORSE can be tamed, by the owner named
	public LivingEntity spawn(EntityType type, String owner)
	{
		if(type == EntityType.WOLF || type == EntityType.OCELOT || type == EntityType.HORSE)
			return new StandInEntity.Pet(this, type, owner);

		return new StandInEntity.Mob(this, type);
	}

	//The player fastens the mobs it holds on a lead to the fence
	public Entity hitch(Player player, Block fence)
	{
		Entity hitch = new StandInEntity.Hitch(this, new Location(fence));
		((StandInEntity)player).handOver(hitch);
		return hitch;
	}

	//The player breaks the hitch; true when the plugin cancelled it
	public boolean breakHitch(Player player, Entity hitch)
	{
		if(call(new HangingBreakByEntityEvent((StandInEntity.Hitch)hitch, player)))
			return true;

		hitch.remove();
		return false;
	}

	//The player breaks the block; true as above
	public boolean breakBlock(Player player, Block block)
	{
		if(call(new BlockBreakEvent(block, player)))
			return true;

		((StandInBlock)block).type = Material.AIR;
		return false;
	}

	public void kill(Entity mob)
	{
		call(new EntityDeathEvent((LivingEntity)mob));
		mob.remove();
	}

	//A command line ("/name args") goes to the executor of the plugin command of that name
	public void command(CommandSender sender, String line)
	{
		String[] words = line.substring(1).split(" +");

		for(JavaPlugin plugin : plugins)
		{
			PluginCommand command = plugin.getCommand(words[0]);

			if(command != null)
			{
				command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
				return;
			}
		}

		sender.sendMessage("Unknown command");
	}

	//Hand the event to every handler whose parameter type it is; true when the plugin cancelled it
	public boolean call(Event event)
	{
		// Handlers run in the order they were registered, where Bukkit sorts them by
		// EventPriority; Bukkit's callEvent also returns and prints nothing, while this one prints
		// and returns whether a Cancellable event ended cancelled.
		for(Map.Entry<Method, Listener> handler : handlers.entrySet())
		{
			if(handler.getKey().getParameterTypes()[0].isInstance(event))
			{
				try
				{
					handler.getKey().invoke(handler.getValue(), event);
				}
				catch(ReflectiveOperationException e)
				{
					// A handler's exception stops dispatch and is rethrown, whereas Bukkit logs it
					// and carries on with the remaining handlers.
					throw new IllegalStateException(e.getCause());
				}
			}
		}

		if(!(event instanceof Cancellable))
			return false;

		boolean cancelled = ((Cancellable)event).isCancelled();
		out.println(event.getClass().getSimpleName() + (cancelled ? " cancelled" : " not cancelled"));
		return cancelled;
	}

	public void list()
	{
		for(StandInEntity entity : entities)
		{
			String line = entity.id + " " + entity.getType();

			if(entity instanceof StandInPlayer)
			{
				StandInPlayer player = (StandInPlayer)entity;
				line += " " + player + " holding " + describe(player.getItemInHand()) + ", " + player.getGameMode() + (ops.contains(player.getName().toLowerCase()) ? ", op" : "");
			}
			if(entity instanceof StandInEntity.Pet && ((StandInEntity.Pet)entity).owner != null)
				line += " owned by " + ((StandInEntity.Pet)entity).owner;
			if(entity instanceof LivingEntity && ((LivingEntity)entity).isLeashed())
				line += " held by " + ((LivingEntity)entity).getLeashHolder();
			if(entity instanceof StandInEntity.Drop)
				line += " " + describe(((StandInEntity.Drop)entity).item);
			if(entity instanceof StandInEntity.Hitch)
				line += " on " + entity.getLocation().getBlock();

			out.println("#" + line);
		}
	}

	private static String describe(ItemStack item)
	{
		return item.getData().getItemType() + " x" + item.getAmount();
	}

	void tell(String name, String message)
	{
		out.println("[to " + name + "] " + message.replaceAll("\u00a7.", ""));
	}

	private StandInPlayer player(String name)
	{
		StandInPlayer player = players.get(name.toLowerCase());

		if(player == null)
			throw new IllegalArgumentException(name + " is not online");

		return player;
	}

	private StandInEntity entity(String number)
	{
		for(StandInEntity entity : entities)
			if(String.valueOf(entity.id).equals(number.replace("#", "")))
				return entity;

		throw new IllegalArgumentException("no entity #" + number);
	}

	//The same block object for one place
	public Block block(int x, int y, int z)
	{
		String place = x + " " + y + " " + z;

		if(!blocks.containsKey(place))
			blocks.put(place, new StandInBlock(place));

		return blocks.get(place);
	}

	private Block block(String[] words, int first)
	{
		return block(Integer.parseInt(words[first]), Integer.parseInt(words[first + 1]), Integer.parseInt(words[first + 2]));
	}

	public PluginManager getPluginManager()
	{
		return this;
	}

	public Collection<? extends Player> getOnlinePlayers()
	{
		// The live values of the player map are returned, where Bukkit hands back an unmodifiable
		// view.
		return players.values();
	}

	public void registerEvents(Listener listener, Plugin plugin)
	{
		// Only public methods are scanned, where Bukkit also registers non-public handlers
		// declared in the listener class; and since the map is keyed by Method, a second listener
		// of the same class replaces the first, where Bukkit keeps both.
		for(Method method : listener.getClass().getMethods())
			if(method.isAnnotationPresent(EventHandler.class))
				handlers.put(method, listener);
	}

	public Collection<Entity> getEntitiesByClasses(Class<?>... classes)
	{
		List<Entity> found = new ArrayList<Entity>();

		for(Entity entity : entities)
			for(Class<?> type : classes)
				if(type.isInstance(entity) && !found.contains(entity))
					found.add(entity);

		return found;
	}

	public Item dropItemNaturally(Location location, ItemStack item)
	{
		// The item is placed exactly at the given location, whereas Bukkit's dropItemNaturally
		// adds a small random offset.
		return new StandInEntity.Drop(this, location, item);
	}

	private class StandInBlock implements Block
	{
		private final String place;
		Material type = Material.AIR;

		StandInBlock(String place)
		{
			this.place = place;
		}

		public World getWorld()
		{
			return StandInServer.this;
		}

		public Material getType()
		{
			return type;
		}

		@Override
		public String toString()
		{
			return place;
		}
	}
}

//Stand-in for the Bukkit API (see README)
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin implements Plugin
{
	private Server server;
	private String name;
	private File dataFolder;
	private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();
	private FileConfiguration config;

	//Make the plugin that the plugin.yml of this class loader names, with the commands it declares
	@SuppressWarnings("unchecked")
	public static JavaPlugin load(Server server, File pluginsFolder, ClassLoader loader) throws Exception
	{
		Map<String, Object> description;

		try(InputStream in = loader.getResourceAsStream("plugin.yml"))
		{
			description = new Yaml().load(in);
		}

		JavaPlugin plugin = (JavaPlugin)Class.forName((String)description.get("main"), true, loader).newInstance();
		plugin.server = server;
		plugin.name = (String)description.get("name");
		plugin.dataFolder = new File(pluginsFolder, plugin.name);
		Map<String, Map<String, String>> commands = (Map<String, Map<String, String>>)description.get("commands");

		for(String command : commands.keySet())
			plugin.commands.put(command, new PluginCommand(command, commands.get(command).get("usage")));

		return plugin;
	}

	public void onEnable()
	{
	}

	public Server getServer()
	{
		return server;
	}

	public PluginCommand getCommand(String name)
	{
		return commands.get(name);
	}

	//Loaded from the data folder once, empty when there is no config.yml
	public FileConfiguration getConfig()
	{
		if(config == null)
			config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));

		return config;
	}

	//Copy the config.yml packed in the plugin jar to the data folder, unless one is there
	public void saveDefaultConfig()
	{
		File file = new File(dataFolder, "config.yml");

		if(file.exists())
			return;

		try(InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml"))
		{
			if(in == null)
				throw new IllegalArgumentException("The plugin jar holds no config.yml");

			dataFolder.mkdirs();
			Files.copy(in, file.toPath());
		}
		catch(IOException e)
		{
			getLogger().severe("Could not save " + file);
		}
	}

	public File getDataFolder()
	{
		return dataFolder;
	}

	public Logger getLogger()
	{
		return Logger.getLogger(name);
	}
}

//Stand-in for the Bukkit API (see README)
package org.bukkit.configuration.file;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class FileConfiguration
{
	//Dotted paths are nested sections: maps in maps
	protected Map<String, Object> root = new LinkedHashMap<String, Object>();
	private final Map<String, Object> defaults = new LinkedHashMap<String, Object>();
	private final FileConfigurationOptions options = new FileConfigurationOptions();

	public void addDefault(String path, Object value)
	{
		defaults.put(path, value);
	}

	public FileConfigurationOptions options()
	{
		return options;
	}

	public boolean getBoolean(String path)
	{
		return Boolean.TRUE.equals(get(path));
	}

	public List<String> getStringList(String path)
	{
		List<String> list = new ArrayList<String>();
		Object value = get(path);

		if(value instanceof List)
			for(Object item : (List<?>)value)
				list.add(String.valueOf(item));

		return list;
	}

	@SuppressWarnings("unchecked")
	public void set(String path, Object value)
	{
		Map<String, Object> section = root;
		String[] keys = path.split("\\.");

		for(int i = 0; i < keys.length - 1; i++)
		{
			if(!(section.get(keys[i]) instanceof Map))
				section.put(keys[i], new LinkedHashMap<String, Object>());

			section = (Map<String, Object>)section.get(keys[i]);
		}

		// A null value is kept under its key, where Bukkit's set removes the key instead.
		section.put(keys[keys.length - 1], value);
	}

	public void save(String file) throws IOException
	{
		//With copyDefaults on, the defaults of unset paths are written too
		for(Map.Entry<String, Object> entry : defaults.entrySet())
			if(options.copyDefaults && find(entry.getKey()) == null)
				set(entry.getKey(), entry.getValue());

		// Unlike Bukkit, which creates missing parent folders before writing, this write fails
		// when the folder is absent.
		Files.write(Paths.get(file), saveToString().getBytes(StandardCharsets.UTF_8));
	}

	protected abstract String saveToString();

	//A path the file leaves unset gives the value given by addDefault
	private Object get(String path)
	{
		Object value = find(path);

		return value != null ? value : defaults.get(path);
	}

	private Object find(String path)
	{
		Object value = root;

		for(String key : path.split("\\."))
			value = value instanceof Map ? ((Map<?, ?>)value).get(key) : null;

		return value;
	}
}

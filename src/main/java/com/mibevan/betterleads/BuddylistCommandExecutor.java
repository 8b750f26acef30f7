package com.mibevan.betterleads;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * All three buddy commands are refused unless ownership is enabled, since buddy lists only matter
 * in hasPermission when it is.
 */
public class BuddylistCommandExecutor implements CommandExecutor
{
	private BetterLeads plugin;

	public BuddylistCommandExecutor(BetterLeads instance)
	{
		plugin = instance;
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
	{
		String pluginName = ChatColor.YELLOW + "[BetterLeads] " + ChatColor.WHITE;

		//Must be a player
		if(sender instanceof Player)
		{
			//Ownership must be enabled
			if(plugin.requireOwnership)
			{
				//Make sure the command and arg setup is valid
				if(	command.getName().equals("buddylist") && (args.length == 0 || args.length == 1 && sender.hasPermission("betterleads.admin")) )
				{
					//Send message contents
					String response = pluginName;

					//Admin version of command
					if(args.length == 1)
					{
						Player target = plugin.searchPlayers(args[0]);

						if(target == null)
						{
							sender.sendMessage(pluginName + "Could not find player with the name '" + args[0] + "'!");
							return true;
						}

						List<String> buddies = plugin.getBuddylist(target);

						if(buddies.size() != 0)
						{
							response += target.getName() + "'s Buddylist: ";

							//Populate response with buddies
							for(String buddy : buddies)
							{
								// A comma follows each name unless its first position is the last
								// index. For "A","B" this gives "A, B".
								response += buddy + (buddies.indexOf(buddy) == buddies.size() - 1 ? "" : ", ");
							}
						}
						else
						{
							response += target.getName() + "'s Buddylist is empty!";
						}
					}
					//Player version of command
					else
					{
						List<String> buddies = plugin.getBuddylist((Player)sender);

						if(buddies.size() != 0)
						{
							response += "Your Buddylist: ";

							//Populate response with buddies
							for(String buddy : buddies)
							{
								response += buddy + (buddies.indexOf(buddy) == buddies.size() - 1 ? "" : ", ");
							}
						}
						else
						{
							response += "Your Buddylist is empty!";
						}
					}

					//Send message to player
					sender.sendMessage(response);
				}
				else if(command.getName().equals("addbuddy") && (args.length == 1 || args.length == 2 && sender.hasPermission("betterleads.admin")) )
				{
					//Admin version of command
					if(args.length == 2)
					{
						// Admin form: the first argument picks the list owner and the second the
						// buddy. Both are partial-name matches on online players only.
						Player target = plugin.searchPlayers(args[0]);
						Player buddy = plugin.searchPlayers(args[1]);

						//Are the players valid / can they be added to each other's buddy lists?
						if(target != null && buddy != null && target != buddy)
						{
							//Was the buddy added (false if already in the buddylist)?
							if(plugin.addBuddylistUser(target, buddy))
							{
								sender.sendMessage(pluginName + buddy.getName() + " added to the Buddylist of " + target.getName() +"!");
							}
							else
							{
								sender.sendMessage(pluginName + buddy.getName() + " is already in the Buddylist of " + target.getName() +"!");
							}
						}
						else
						{
							if(target != null && buddy != null)
							{
								sender.sendMessage(pluginName + "Cannot add a player to their own Buddylist!");
							}
							else
							{
								sender.sendMessage(pluginName + "Could not find players with those names!");
							}
						}
					}
					//Player version of command
					else
					{
						// Only online players can be added to the sender's list.
						Player buddy = plugin.searchPlayers(args[0]);

						//Is the player valid / can they be added?
						if(buddy != null && sender != buddy)
						{
							//Was the buddy added (false if already in the buddylist)?
							if(plugin.addBuddylistUser((Player)sender, buddy))
							{
								sender.sendMessage(pluginName + buddy.getName() + " was added to your Buddylist!");
							}
							else
							{
								sender.sendMessage(pluginName + buddy.getName() + " is already in your Buddylist!");
							}
						}
						else
						{
							if(buddy == null)
							{
								sender.sendMessage(pluginName + "Could not find player with the name '" + args[0] + "'!");
							}
							else
							{
								sender.sendMessage(pluginName + "Cannot add yourself to your own Buddylist!");
							}
						}
					}
				}
				else if(command.getName().equals("removebuddy") && (args.length == 1 || args.length == 2 && sender.hasPermission("betterleads.admin")) )
				{
					//Admin version of command
					if(args.length == 2)
					{
						Player target = plugin.searchPlayers(args[0]);
						// Removal matches against names stored in the list, so offline buddies can
						// still be removed. The search runs only when a target was found.
						String buddy = target != null ? plugin.searchBuddies(target, args[1]) : null;

						//Are the players valid / can they be removed from another players buddy list?
						if(target != null && buddy != null && !target.getName().equals(buddy))
						{
							//Was the buddy removed (false if they weren't in the buddylist)?
							if(plugin.removeBuddylistUser(target, buddy))
							{
								sender.sendMessage(pluginName + buddy + " was removed from the Buddylist of " + target.getName() +"!");
							}
							else
							{
								sender.sendMessage(pluginName + buddy + " is not in the Buddylist of " + target.getName() +"!");
							}
						}
						else
						{
							if(target != null && buddy != null)
							{
								sender.sendMessage(pluginName + "Cannot remove a player to their own Buddylist!");
							}
							else
							{
								sender.sendMessage(pluginName + "Could not find players with those names!");
							}
						}
					}
					//Player version of command
					else
					{
						String buddy = plugin.searchBuddies((Player)sender, args[0]);

						//Is the player valid / can they be removed from a list?
						if(buddy != null && !sender.getName().equals(buddy))
						{
							//Was the buddy removed (false if they weren't in the buddylist)?
							if(plugin.removeBuddylistUser((Player)sender, buddy))
							{
								sender.sendMessage(pluginName + buddy + " was removed from your Buddylist!");
							}
							else
							{
								sender.sendMessage(pluginName + buddy + " is not in your Buddylist!");
							}
						}
						else
						{
							if(buddy == null)
							{
								sender.sendMessage(pluginName + "Could not find player with the name '" + args[0] + "'!");
							}
							else
							{
								sender.sendMessage(pluginName + "Cannot remove yourself to your own Buddylist!");
							}
						}
					}
				}
				//Too many / few arguments!
				else
				{
					//Defer to error message provided by Bukkit
					if(args.length <= 0)
					{
						return false;
					}
					//Send BetterLeads error message
					else
					{
						sender.sendMessage(ChatColor.RED + "Invalid argument count for the command '" + command.getName() + "'!");
					}
				}
			}
			else
			{
				sender.sendMessage(pluginName + "This server doesn't have ownership enabled!");
			}
		}
		else
		{
			sender.sendMessage(pluginName + "Sorry, but only a player can execute that command!");
		}

		// Returning true on every other path suppresses Bukkit's usage message.
		return true;
	}
}

/*
 * Replaces the join and quit broadcasts with text from the plugin config, for players with the VIP
 * or staff permission. Bukkit runs the LOWEST handlers first, which blank the message, then the
 * normal-priority VIP handlers, then the HIGH admin handlers. So a player holding both permissions
 * ends up with the admin text. Everyone else gets an empty message.
 */
package com.dalvovia.nojoinmessage;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener{

	@Override
	public void onEnable(){
		Bukkit.getServer().getPluginManager().registerEvents(this, this);
		// Merges defaults from the bundled config into the loaded one, and saveConfig writes them
		// out so any missing message keys appear on disk.
		getConfig().options().copyDefaults(true);
		saveConfig();
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args){
		if(cmd.getName().equalsIgnoreCase("njm")){
			// With no arguments, the help lines go only to senders with njm.info; other senders
			// get no reply.
			if(args.length == 0){
				if(sender.hasPermission("njm.info")){
					sender.sendMessage(ChatColor.GREEN + "---------- [NoJoinMessage] ----------");
					sender.sendMessage(ChatColor.GREEN + "---------- /njm reload ----------");
					sender.sendMessage(ChatColor.GREEN + "---------------------------------");
				}
			}
			if(args.length == 1){
				if(args[0].equalsIgnoreCase("reload")){
					if(sender.hasPermission("njm.reload")){
						// Every handler calls getConfig on each event, so reloaded messages apply
						// from the next join or quit without a restart.
						reloadConfig();
						sender.sendMessage(ChatColor.GREEN+"[NoJoinMessage] "+ChatColor.WHITE+"The configuration file has been reloaded successfully.");
					}
				}
			}
			
		}
		return false;
	}

	// Clears the join message for every player
	@EventHandler(priority = EventPriority.LOWEST)
	public void onJoin(PlayerJoinEvent e){
		e.getPlayer();
		e.setJoinMessage("");
	}

	// Clears the quit message for every player
	@EventHandler(priority = EventPriority.LOWEST)
	public void onLeave(PlayerQuitEvent e){
		e.getPlayer();
		e.setQuitMessage("");
	}

	@EventHandler
	public void onJoinVIP(PlayerJoinEvent e){
		Player p = e.getPlayer();
		String joinmsg = getConfig().getString("vip-join-message");
		if(p.hasPermission("njm.vip")){
			// Turns & codes into colour codes, then fills in the name: "&6<player> joined" for a
			// player named Builder becomes "§6Builder joined".
			e.setJoinMessage(joinmsg.replace('&', ChatColor.COLOR_CHAR).replace("<player>", p.getName()));
		}
	}

	@EventHandler
	public void onLeaveVIP(PlayerQuitEvent e){
		Player p = e.getPlayer();
		String leavemsg = getConfig().getString("vip-leave-message");
		if(p.hasPermission("njm.vip")){
			e.setQuitMessage(leavemsg.replace('&', ChatColor.COLOR_CHAR).replace("<player>", p.getName()));
		}
	}

	/**
	 * HIGH runs after the default-priority VIP handler, so this overwrites the VIP message for
	 * staff.
	 */
	@EventHandler(priority = EventPriority.HIGH)
	public void onJoinAdmin(PlayerJoinEvent e){
		Player p = e.getPlayer();
		String joinmsg = getConfig().getString("admin-join-message");
		if(p.hasPermission("njm.staff")){
			e.setJoinMessage(joinmsg.replace('&', ChatColor.COLOR_CHAR).replace("<player>", p.getName()));
		}
	}

	@EventHandler(priority = EventPriority.HIGH)
	public void onLeaveAdmin(PlayerQuitEvent e){
		Player p = e.getPlayer();
		String leavemsg = getConfig().getString("admin-leave-message");
		if(p.hasPermission("njm.staff")){
			e.setQuitMessage(leavemsg.replace('&', ChatColor.COLOR_CHAR).replace("<player>", p.getName()));
		}
	}

}

/*
 * Tests the packaged plugin jar end to end by loading it once into a mocked Bukkit server, then
 * firing join and quit events and dispatching commands against mock players. The plugin manager
 * and command map are static and shared by every test. reloadReadsEditedConfig edits the config
 * file on disk and restores it afterwards, so later tests still see the defaults.
 */
package com.dalvovia.nojoinmessage;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.*;

import java.io.File;
import java.util.logging.Logger;
import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.junit.*;

public class MainTest{

	static File config = new File("target/NoJoinMessage/config.yml");
	static SimplePluginManager pm;
	static SimpleCommandMap commands;

	@BeforeClass
	public static void load() throws Exception{
		Server server = mock(Server.class);
		when(server.getLogger()).thenReturn(Logger.getGlobal());
		commands = new SimpleCommandMap(server);
		pm = new SimplePluginManager(server, commands);
		when(server.getPluginManager()).thenReturn(pm);
		Bukkit.setServer(server);
		pm.registerInterface(JavaPluginLoader.class);
		// Deleting the file first makes enabling write a fresh default config, which
		// enableWritesDefaultConfig expects to hold 4 top-level keys.
		config.delete();
		Plugin plugin = pm.loadPlugin(new File("target/nojoinmessage-1.0.jar"));
		pm.enablePlugin(plugin);
		// The plugin's commands are registered by hand under the fallback prefix njm so that
		// dispatch can resolve them.
		commands.registerAll("njm", PluginCommandYamlParser.parse(plugin));
	}

	static Player player(String... perms){
		Player p = mock(Player.class);
		when(p.getName()).thenReturn("Alex");
		// Unstubbed calls on a Mockito mock return false, so the player holds only the listed
		// permissions.
		for(String perm : perms) when(p.hasPermission(perm)).thenReturn(true);
		return p;
	}

	/**
	 * Sends a join and then a quit event for one player through the plugin's listeners and checks
	 * both resulting messages.
	 */
	static void messages(String join, String quit, String... perms){
		PlayerJoinEvent j = new PlayerJoinEvent(player(perms), "x");
		PlayerQuitEvent q = new PlayerQuitEvent(j.getPlayer(), "x");
		pm.callEvent(j);
		pm.callEvent(q);
		assertEquals(join, j.getJoinMessage());
		assertEquals(quit, q.getQuitMessage());
	}

	@Test
	public void enableWritesDefaultConfig(){
		assertEquals(4, YamlConfiguration.loadConfiguration(config).getKeys(false).size());
	}

	@Test
	public void playerWithoutPermissionGetsNoMessages(){
		messages("", "");
	}

	@Test
	public void vipGetsVipMessages(){
		messages("\u00a76[VIP] \u00a7eAlex joined", "\u00a76[VIP] \u00a7eAlex left", "njm.vip");
	}

	@Test
	public void staffMessagesWinOverVip(){
		messages("\u00a7c[Staff] \u00a7eAlex joined", "\u00a7c[Staff] \u00a7eAlex left", "njm.vip", "njm.staff");
	}

	@Test
	public void helpOnlyWithInfoPermission(){
		Player p = player("njm.info");
		commands.dispatch(p, "njm");
		verify(p, times(3)).sendMessage(contains("-----"));
		p = player();
		commands.dispatch(p, "njm");
		verify(p, never()).sendMessage(contains("-----"));
	}

	@Test
	public void reloadReadsEditedConfig() throws Exception{
		YamlConfiguration yaml = YamlConfiguration.loadConfiguration(config);
		String old = yaml.saveToString();
		yaml.set("vip-join-message", "&bHi <player>");
		yaml.save(config);
		Player p = player("njm.reload");
		commands.dispatch(p, "njm reload");
		verify(p).sendMessage(contains("reloaded"));
		try{
			// Only the VIP join message was edited, so the quit message keeps its default VIP
			// format.
			messages("\u00a7bHi Alex", "\u00a76[VIP] \u00a7eAlex left", "njm.vip");
		}finally{
			// Restoring the saved text and reloading runs even if the assertion fails, so other
			// tests keep the original config.
			yaml.loadFromString(old);
			yaml.save(config);
			commands.dispatch(p, "njm reload");
		}
	}
}

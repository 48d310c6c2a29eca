/*
 * Stand-in for the Bukkit API's static entry point: each call is handed on to the stand-in server
 * that runs.
 */
package org.bukkit;

import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

	private static Server server;

	public static void setServer(Server server) {
		Bukkit.server = server;
	}

	public static BukkitScheduler getScheduler() {
		return server.getScheduler();
	}

	public static OfflinePlayer getOfflinePlayer(String name) {
		return server.getOfflinePlayer(name);
	}

	public static Player getPlayer(String name) {
		return server.getPlayer(name);
	}

	public static Logger getLogger() {
		return server.getLogger();
	}
}

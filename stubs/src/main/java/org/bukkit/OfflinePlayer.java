/*
 * Stand-in for the Bukkit API's OfflinePlayer: a player by name, whose last-played time the
 * stand-in server keeps.
 */
package org.bukkit;

public class OfflinePlayer {

	protected final Server server;
	protected final String name;

	public OfflinePlayer(Server server, String name) {
		this.server = server;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** Milliseconds since the epoch when the player last joined or quit, 0 if never. */
	public long getLastPlayed() {
		return server.getLastPlayed(name);
	}
}

/*
 * Stand-in for the Bukkit API's Player: a connected player of the stand-in server. Messages print
 * as "[to NAME] text".
 */
package org.bukkit.entity;

import java.net.InetSocketAddress;

import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player extends OfflinePlayer implements CommandSender {

	private final InetSocketAddress address;
	private final boolean playedBefore;

	public Player(Server server, String name, String ip, boolean playedBefore) {
		super(server, name);
		this.address = new InetSocketAddress(ip, 25565);
		this.playedBefore = playedBefore;
	}

	public InetSocketAddress getAddress() {
		return address;
	}

	/** Whether the server had seen this player before this session began. */
	public boolean hasPlayedBefore() {
		return playedBefore;
	}

	public boolean isOnline() {
		return server.getPlayer(name) == this;
	}

	public PlayerInventory getInventory() {
		return server.getInventory(name);
	}

	@Override
	public void sendMessage(String message) {
		server.print("[to " + name + "] " + message);
	}

	@Override
	public boolean hasPermission(String name) {
		return server.hasPermission(this.name, name);
	}
}

/*
 * Stand-in for MCStats' Metrics: there is no stats server, so start only logs that it was called.
 */
package org.mcstats;

import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class Metrics {

	private final Plugin plugin;

	public Metrics(Plugin plugin) throws IOException {
		this.plugin = plugin;
	}

	public boolean start() {
		Bukkit.getLogger().info("Metrics started for " + plugin.getName() + " (stand-in: no stats are sent)");
		return true;
	}
}

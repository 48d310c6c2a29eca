/*
 * Stand-in for the plug-in's update checker: it logs the check it was asked for; no update server
 * is contacted and nothing is downloaded.
 */
package me.dallador.referrals;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class Updater {

	public enum UpdateType {
		DEFAULT
	}

	public Updater(Plugin plugin, int id, File file, UpdateType type, boolean announce) {
		Bukkit.getLogger().info("Update check asked for " + plugin.getName() + " (project " + id + ", " + type + ", " + file.getName() + "); stand-in: no update server is contacted");
	}
}

package org.bukkit.plugin;

/**
 * Stand-in for the Bukkit API's Plugin: a plug-in known to the stand-in server by its name.
 */
public interface Plugin {

	String getName();
}

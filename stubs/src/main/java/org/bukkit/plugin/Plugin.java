/*
 * Stand-in for the Bukkit API's Plugin: a plug-in known to the stand-in server by its name.
 */
package org.bukkit.plugin;

public interface Plugin {

	String getName();
}

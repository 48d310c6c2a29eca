/*
 * Stand-in for the Bukkit API's Command: a command that a plug-in's plugin.yml names.
 */
package org.bukkit.command;

public class Command {
}

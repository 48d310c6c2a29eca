/*
 * Stand-in for the Bukkit API's chat colours: the colour the plug-in names, and the translation of
 * an alternate colour character into the section sign that chat uses.
 */
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
	RED('c');

	public static final char COLOR_CHAR = '\u00A7';

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
		return textToTranslate.replaceAll(Pattern.quote(String.valueOf(altColorChar)) + "([0-9A-Fa-fK-Ok-oRr])", COLOR_CHAR + "$1");
	}

	@Override
	public String toString() {
		return "" + COLOR_CHAR + code;
	}
}

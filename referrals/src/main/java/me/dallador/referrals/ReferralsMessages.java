/*
 * Loads the plugin's player-facing chat text from messages.yml in the plugin data folder into
 * public string fields, with color codes converted. The constructor calls loadMessages, which
 * first copies the bundled messages.yml out of the jar if the file is absent, then reads each key
 * through getCustomConfig. That getter parses the YAML once and caches it, with the jar copy
 * attached as defaults, so keys missing on disk fall back to the bundled text.
 */
package me.dallador.referrals;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class ReferralsMessages {

	/**
	 * Cached parsed YAML. It stays null until the first getCustomConfig or reloadCustomConfig
	 * call, and saveCustomConfig does nothing while it is null.
	 */
	private FileConfiguration customConfig = null;
	/**
	 * Set lazily by reloadCustomConfig or saveDefaultConfig, whichever runs first.
	 */
	private File customConfigFile = null;

	public String MESSAGE_FIRST_LOGIN;
	public String MESSAGE_USEPLAYERNAME;
	public String MESSAGE_NO_PERMISSION;
	public String MESSAGE_INVALID_CODE;
	public String MESSAGE_NOT_PLAYER;
	public String MESSAGE_BEEN_REFFERED;
	public String MESSAGE_ALREADY_REDEEMED;
	public String MESSAGE_MAX_CODES_REACHED;
	public String MESSAGE_CREATE_CODE;
	public String MESSAGE_NO_CODES;
	public String MESSAGE_VIEW_CODES;
	public String MESSAGE_VIEW_CODE;
	public String MESSAGE_REFERRED;
	public String MESSAGE_VIEW_STATS;
	public String MESSAGE_VIEW_STATS_OTHERS;
	public String MESSAGE_REFFER_SELF;
	public String MESSAGE_SAME_IP;
	public String MESSAGE_TOP_HEADER;
	public String MESSAGE_TOP;
	public String MESSAGE_NOT_NUMBER;
	public String MESSAGE_INVALID_PAGE;
	public String MESSAGE_REDEEM_REFERRERS_CODE;
	public String MESSAGE_BELOW_REQUIRED_PLAYTIME;
	public String MESSAGE_INVALID_PLAYER;
	public String MESSAGE_FIX_REFERRERS;
	public String MESSAGE_NOT_FIRST_LOGIN;

	Referrals main;

	public ReferralsMessages(Referrals main){
		this.main = main;
		loadMessages();
	}

	/**
	 * Re-reads every field from the cached config. Because getCustomConfig loads only once, edits
	 * to messages.yml on disk show up only if reloadCustomConfig runs before this.
	 */
	public void loadMessages(){
		saveDefaultConfig();
		// An '&' followed by a color or format character becomes the chat formatting code, so
		// "&cDenied" shows as red "Denied".
		MESSAGE_NOT_FIRST_LOGIN = ChatColor.translateAlternateColorCodes('&',getCustomConfig().getString("MESSAGE_NOT_FIRST_LOGIN"));
		MESSAGE_FIRST_LOGIN = ChatColor.translateAlternateColorCodes('&',getCustomConfig().getString("MESSAGE_FIRST_LOGIN"));
		MESSAGE_USEPLAYERNAME = ChatColor.translateAlternateColorCodes('&',getCustomConfig().getString("MESSAGE_USEPLAYERNAME"));
		MESSAGE_NO_PERMISSION = ChatColor.translateAlternateColorCodes('&',getCustomConfig().getString("MESSAGE_NO_PERMISSION"));
		MESSAGE_INVALID_CODE = ChatColor.translateAlternateColorCodes('&',getCustomConfig().getString("MESSAGE_INVALID_CODE"));
		MESSAGE_NOT_PLAYER = ChatColor.translateAlternateColorCodes('&',getCustomConfig().getString("MESSAGE_NOT_PLAYER"));
		MESSAGE_BEEN_REFFERED = ChatColor.translateAlternateColorCodes('&',getCustomConfig().getString("MESSAGE_BEEN_REFFERED"));
		MESSAGE_ALREADY_REDEEMED = ChatColor.translateAlternateColorCodes('&',getCustomConfig().getString("MESSAGE_ALREADY_REDEEMED"));
		MESSAGE_MAX_CODES_REACHED = ChatColor.translateAlternateColorCodes('&',getCustomConfig().getString("MESSAGE_MAX_CODES_REACHED"));
		MESSAGE_CREATE_CODE = ChatColor.translateAlternateColorCodes('&',getCustomConfig().getString("MESSAGE_CREATE_CODE"));
		MESSAGE_NO_CODES= ChatColor.translateAlternateColorCodes('&',getCustomConfig().getString("MESSAGE_NO_CODES"));
		MESSAGE_VIEW_CODES = ChatColor.translateAlternateColorCodes('&',getCustomConfig().getString("MESSAGE_VIEW_CODES"));
		MESSAGE_VIEW_CODE = ChatColor.translateAlternateColorCodes('&',getCustomConfig().getString("MESSAGE_VIEW_CODE"));
		MESSAGE_REFERRED = ChatColor.translateAlternateColorCodes('&',getCustomConfig().getString("MESSAGE_REFERRED"));
		MESSAGE_VIEW_STATS = ChatColor.translateAlternateColorCodes('&',getCustomConfig().getString("MESSAGE_VIEW_STATS"));
		MESSAGE_VIEW_STATS_OTHERS = ChatColor.translateAlternateColorCodes('&',getCustomConfig().getString("MESSAGE_VIEW_STATS_OTHERS"));
		MESSAGE_REFFER_SELF = ChatColor.translateAlternateColorCodes('&',getCustomConfig().getString("MESSAGE_REFFER_SELF"));
		MESSAGE_SAME_IP = ChatColor.translateAlternateColorCodes('&',getCustomConfig().getString("MESSAGE_SAME_IP"));
		MESSAGE_TOP_HEADER = ChatColor.translateAlternateColorCodes('&',getCustomConfig().getString("MESSAGE_TOP_HEADER"));
		MESSAGE_TOP = ChatColor.translateAlternateColorCodes('&',getCustomConfig().getString("MESSAGE_TOP"));
		MESSAGE_NOT_NUMBER = ChatColor.translateAlternateColorCodes('&',getCustomConfig().getString("MESSAGE_NOT_NUMBER"));
		MESSAGE_INVALID_PAGE = ChatColor.translateAlternateColorCodes('&',getCustomConfig().getString("MESSAGE_INVALID_PAGE"));
		MESSAGE_REDEEM_REFERRERS_CODE = ChatColor.translateAlternateColorCodes('&',getCustomConfig().getString("MESSAGE_REDEEM_REFERRERS_CODE"));
		MESSAGE_BELOW_REQUIRED_PLAYTIME = ChatColor.translateAlternateColorCodes('&',getCustomConfig().getString("MESSAGE_BELOW_REQUIRED_PLAYTIME"));
		MESSAGE_INVALID_PLAYER = ChatColor.translateAlternateColorCodes('&',getCustomConfig().getString("MESSAGE_INVALID_PLAYER"));
		MESSAGE_FIX_REFERRERS = ChatColor.translateAlternateColorCodes('&',getCustomConfig().getString("MESSAGE_FIX_REFERRERS"));
	}

	/**
	 * Parses the disk file again and then attaches the jar's messages.yml as defaults, so
	 * getString returns the bundled value for any key the disk file lacks. If the jar has no such
	 * resource, no defaults are set.
	 */
	public void reloadCustomConfig() {
		if (customConfigFile == null) {
			customConfigFile = new File(main.getDataFolder(), "messages.yml");
		}
		
		customConfig = YamlConfiguration.loadConfiguration(customConfigFile);

		// Look for defaults in the jar
		InputStream defConfigStream = main.getResource("messages.yml");
		if (defConfigStream != null) {
			YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
			customConfig.setDefaults(defConfig);
		}
	}

	public FileConfiguration getCustomConfig() {
		if (customConfig == null) {
			reloadCustomConfig();
		}
		return customConfig;
	}

	/**
	 * An I/O failure is logged at SEVERE and not rethrown, so callers get no signal that the write
	 * failed.
	 */
	public void saveCustomConfig() {
		if (customConfig == null || customConfigFile == null) {
			return;
		}
		try {
			getCustomConfig().save(customConfigFile);
		} catch (IOException ex) {
			main.getLogger().log(Level.SEVERE, "Could not save config to " + customConfigFile, ex);
		}
	}

	/**
	 * Copies the bundled file only when none exists. saveResource is told not to replace, so edits
	 * already on disk are kept.
	 */
	public void saveDefaultConfig() {
		if (customConfigFile == null)
			customConfigFile = new File(main.getDataFolder(), "messages.yml");

		if (!customConfigFile.exists()){             
			main.saveResource("messages.yml", false);
		}
	}
}

/*
 * Stand-in for a Bukkit server, the host that the plug-in runs in. It loads plug-in jars by their
 * plugin.yml (data folder plugins/NAME), hands events to listeners, runs scheduled tasks by tick,
 * checks permissions against plugin.yml defaults and ops, keeps each player's first- and
 * last-played times in players.properties, and reads console lines (see README.md). A message to a
 * player prints as "[to NAME] text", to the console as "[console] text", and a command that a
 * plug-in dispatches as "[dispatch] text". With Vault, a plug-in named "Vault" and a plain economy
 * are registered.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {

	private final File folder;
	private final PrintStream out;
	private final Logger logger;
	private final PluginManager pluginManager = new PluginManager();
	private final ServicesManager servicesManager = new ServicesManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final Map<String, JavaPlugin> commands = new HashMap<String, JavaPlugin>();
	private final Map<String, String> permissionDefaults = new HashMap<String, String>();
	private final Map<String, Map<String, Boolean>> permissions = new HashMap<String, Map<String, Boolean>>();
	private final Set<String> ops = new HashSet<String>();
	private final Map<String, Player> online = new HashMap<String, Player>();
	private final Map<String, PlayerInventory> inventories = new HashMap<String, PlayerInventory>();
	/** Each player's "firstPlayed,lastPlayed" in milliseconds since the epoch. */
	private final Properties played = new Properties();
	private final CommandSender console = new CommandSender() {
		public void sendMessage(String message) {
			print("[console] " + message);
		}

		public boolean hasPermission(String name) {
			// The stub grants every node to the console. On Bukkit the console is an op, so a
			// registered node whose default is false is still refused to it.
			return true;
		}
	};

	public Server(File folder, PrintStream out, boolean vault) throws IOException {
		this.folder = folder;
		this.out = out;
		this.logger = newLogger("Server");
		Bukkit.setServer(this);
		File file = new File(folder, "players.properties");
		if (file.exists()) {
			Reader reader = new FileReader(file);
			try {
				played.load(reader);
			} finally {
				reader.close();
			}
		}
		if (vault) {
			pluginManager.addPlugin(new Plugin() {
				public String getName() {
					return "Vault";
				}
			});
			servicesManager.register(Economy.class, new Economy());
		}
	}

	/** Runs in the server folder: loads plugins/*.jar, then reads console lines until stop. */
	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."), System.out, !Arrays.asList(args).contains("--without-vault"));
		File[] jars = server.getPluginsFolder().listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(".jar");
			}
		});
		for (File jar : jars == null ? new File[0] : jars) {
			server.loadPlugin(jar);
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && server.command(line)) {
		}
		server.stop();
	}

	/** Loads a plug-in from its jar (or a folder laid out as one) and enables it. */
	@SuppressWarnings("unchecked")
	public void loadPlugin(File file) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, getClass().getClassLoader());
		InputStream in = loader.findResource("plugin.yml").openStream();
		Map<String, Object> description;
		try {
			description = new Yaml().load(in);
		} finally {
			in.close();
		}
		String name = (String) description.get("name");
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, name, file, loader);
		Map<String, Object> pluginCommands = (Map<String, Object>) description.get("commands");
		if (pluginCommands != null) {
			for (String label : pluginCommands.keySet()) {
				commands.put(label.toLowerCase(), plugin);
			}
		}
		Map<String, Map<String, Object>> pluginPermissions = (Map<String, Map<String, Object>>) description.get("permissions");
		if (pluginPermissions != null) {
			for (Map.Entry<String, Map<String, Object>> entry : pluginPermissions.entrySet()) {
				permissionDefaults.put(entry.getKey(), String.valueOf(entry.getValue().get("default")));
			}
		}
		plugins.add(plugin);
		pluginManager.addPlugin(plugin);
		logger.info("Enabling " + name + " " + description.get("version"));
		plugin.onEnable();
	}

	/** Runs one console line; false when the line is stop. */
	public boolean command(String line) {
		String[] words = line.trim().split("\\s+");
		try {
			if (words[0].equals("join")) {
				join(words[1], words.length > 2 ? words[2] : "127.0.0.1");
			} else if (words[0].equals("quit")) {
				quit(words[1]);
			} else if (words[0].equals("as")) {
				Player player = getPlayer(words[1]);
				if (player == null) {
					print(words[1] + " is not online");
				} else {
					type(player, line.trim().split("\\s+", 3)[2]);
				}
			} else if (line.startsWith("/")) {
				type(console, line);
			} else if (words[0].equals("wait")) {
				scheduler.advance(Long.parseLong(words[1]));
			} else if (words[0].equals("op")) {
				ops.add(words[1].toLowerCase());
			} else if (words[0].equals("perm")) {
				if (!permissions.containsKey(words[1].toLowerCase())) {
					permissions.put(words[1].toLowerCase(), new HashMap<String, Boolean>());
				}
				permissions.get(words[1].toLowerCase()).put(words[2], Boolean.parseBoolean(words[3]));
			} else if (words[0].equals("inv")) {
				print("[inv " + words[1] + "] " + getInventory(words[1]));
			} else if (words[0].equals("balance")) {
				RegisteredServiceProvider<Economy> economy = servicesManager.getRegistration(Economy.class);
				print("[balance " + words[1] + "] " + (economy == null ? "no economy" : economy.getProvider().getBalance(words[1])));
			} else if (words[0].equals("stop")) {
				return false;
			} else if (!words[0].isEmpty()) {
				print("Unknown line: " + line);
			}
		} catch (RuntimeException e) {
			e.printStackTrace(out);
		}
		return true;
	}

	/** Disables every plug-in, then records when the players still online were last seen. */
	public void stop() {
		for (JavaPlugin plugin : plugins) {
			logger.info("Disabling " + plugin.getName());
			plugin.onDisable();
		}
		for (Player player : online.values()) {
			setPlayed(player.getName(), System.currentTimeMillis());
		}
	}

	private void join(String name, String ip) {
		Player player = new Player(this, name, ip, played.containsKey(name));
		online.put(name.toLowerCase(), player);
		setPlayed(name, System.currentTimeMillis());
		print(name + " joined from " + ip);
		pluginManager.callEvent(new PlayerJoinEvent(player));
	}

	private void quit(String name) {
		Player player = getPlayer(name);
		pluginManager.callEvent(new PlayerQuitEvent(player));
		online.remove(name.toLowerCase());
		setPlayed(player.getName(), System.currentTimeMillis());
		print(name + " left");
	}

	private void setPlayed(String name, long lastPlayed) {
		String record = played.getProperty(name);
		played.setProperty(name, (record == null ? lastPlayed : record.split(",")[0]) + "," + lastPlayed);
		try {
			Writer writer = new FileWriter(new File(folder, "players.properties"));
			try {
				played.store(writer, "NAME=firstPlayed,lastPlayed in milliseconds since the epoch");
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private void type(CommandSender sender, String text) {
		if (!dispatch(sender, text)) {
			sender.sendMessage("Unknown command: " + text);
		}
	}

	/** Hands the command line to the plug-in whose plugin.yml names the command. */
	private boolean dispatch(CommandSender sender, String commandLine) {
		String[] words = commandLine.trim().replaceFirst("^/", "").split("\\s+");
		JavaPlugin plugin = commands.get(words[0].toLowerCase());
		if (plugin == null) {
			return false;
		}
		// The boolean that onCommand returns is ignored here. Bukkit sends the command's
		// plugin.yml usage text when onCommand returns false.
		plugin.onCommand(sender, new Command(), words[0], Arrays.copyOfRange(words, 1, words.length));
		return true;
	}

	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		// The stub echoes each dispatched command to the output, which Bukkit's dispatchCommand
		// does not do.
		print("[dispatch] " + commandLine);
		return dispatch(sender, commandLine);
	}

	/** A permission set for the player wins; else the plugin.yml default (an unknown node is op only). */
	public boolean hasPermission(String player, String node) {
		Map<String, Boolean> set = permissions.get(player.toLowerCase());
		if (set != null && set.containsKey(node)) {
			return set.get(node);
		}
		boolean op = ops.contains(player.toLowerCase());
		String value = permissionDefaults.containsKey(node) ? permissionDefaults.get(node) : "op";
		return value.equals("true") || (value.equals("op") && op) || (value.equals("not op") && !op);
	}

	public long getLastPlayed(String name) {
		String record = played.getProperty(name);
		return record == null ? 0 : Long.parseLong(record.split(",")[1]);
	}

	/** The online player with this name, in any case, or null. */
	public Player getPlayer(String name) {
		// The stub finds only an exact name, in any case. Bukkit's getPlayer also falls back to an
		// online player whose name starts with the given text.
		return online.get(name.toLowerCase());
	}

	public OfflinePlayer getOfflinePlayer(String name) {
		Player player = getPlayer(name);
		return player != null ? player : new OfflinePlayer(this, name);
	}

	public PlayerInventory getInventory(String name) {
		if (!inventories.containsKey(name.toLowerCase())) {
			inventories.put(name.toLowerCase(), new PlayerInventory());
		}
		return inventories.get(name.toLowerCase());
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public Logger getLogger() {
		return logger;
	}

	public File getPluginsFolder() {
		return new File(folder, "plugins");
	}

	public void print(String text) {
		out.println(text);
	}

	/** A logger whose records print as "[NAME] message". */
	public Logger newLogger(final String name) {
		Logger newLogger = Logger.getAnonymousLogger();
		newLogger.setUseParentHandlers(false);
		newLogger.addHandler(new Handler() {
			public void publish(LogRecord record) {
				print("[" + name + "] " + record.getMessage());
				if (record.getThrown() != null) {
					record.getThrown().printStackTrace(out);
				}
			}

			public void flush() {
			}

			public void close() {
			}
		});
		return newLogger;
	}
}

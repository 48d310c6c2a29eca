/*
 * Bukkit plugin entry point. onEnable builds the shared components in a fixed order, stores itself
 * in the static instance behind the static accessors, and registers the join/quit listener.
 * Referrer data lives in memory in ReferralsInfo from startup until onDisable saves it. An hourly
 * sync task, also run once at startup, prunes or rebuilds every referrer's codes. onCommand routes
 * chat commands to their handlers.
 */
package me.dallador.referrals;

import java.io.File;
import java.io.IOException;
import java.util.List;

import me.dallador.referrals.cmd.CodesCommand;
import me.dallador.referrals.cmd.GenerateCodeCommand;
import me.dallador.referrals.cmd.RedeemCodeCommand;
import me.dallador.referrals.cmd.ReferStatsCommand;
import me.dallador.referrals.cmd.ReferTopCommand;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.mcstats.Metrics;

public class Referrals extends JavaPlugin
{
	/**
	 * Set in onEnable. The static info(), messages() and config() accessors dereference it, so
	 * calling them before the plugin is enabled throws a NullPointerException.
	 */
	public static Referrals instance;
	
	/**
	 * Holds all referrer records in memory; loaded in onEnable and saved in onDisable.
	 */
	public ReferralsInfo info;
	public ReferralsMessages messages;
	public ReferralsConfig config;
	/**
	 * Stays null unless useEconomy is on and setupEconomy finds a provider.
	 */
	public Economy econ;
	/**
	 * Created only when autoUpdate is on; otherwise null.
	 */
	public Updater updater;
	/**
	 * Writes to referralsLog.txt in the data folder; inactive unless showReferralsLog is set.
	 */
	public LogFile log;
	
	public static ReferralsInfo info()
	{
		return instance.info;
	}
	
	public static ReferralsMessages messages()
	{
		return instance.messages;
	}
	
	public static ReferralsConfig config()
	{
		return instance.config;
	}
	
	public void onEnable()
	{

		// Copies defaults from the bundled config.yml into the loaded configuration and writes it
		// out, so missing keys are filled in before ReferralsConfig reads them.
		this.getConfig().options().copyDefaults(true);
		this.saveConfig();
		
		// Assigned before the components are constructed, so anything they trigger through the
		// static accessors finds this plugin. info(), config() and messages() still return null
		// until the matching field below is set.
		instance = this;
		this.createDataFolder();
	
		info = new ReferralsInfo(this);
		// Loads the serialized referrer map. fixReferrers then replaces null referrer names with
		// empty strings before anything else reads them.
		info.load();
		info.fixReferrers();
		
		// config must exist before the log line below, which reads showReferralsLog, and before
		// the useEconomy and autoUpdate checks.
		config = new ReferralsConfig(this);
		messages = new ReferralsMessages(this);
		
		log = new LogFile(new File(this.getDataFolder(), "referralsLog.txt"));
		log.setActive(config.showReferralsLog);
		
		// The listener reads main.info, main.config and main.messages, so it is registered only
		// after all three exist.
		this.getServer().getPluginManager().registerEvents(new ReferralsEventListener(this), this);
		
		// loadVault clears useEconomy if no economy provider is found, so later economy checks see
		// false.
		if(config.useEconomy)
			loadVault();
		
		if(config.autoUpdate)
		{
			updater = new Updater(this, 58803, this.getFile(), Updater.UpdateType.DEFAULT, true);
		}
		
		// An IOException from Metrics is ignored and startup continues without statistics.
		try 
		{
		    Metrics metrics = new Metrics(this);
		    metrics.start();
		} 
		catch (IOException e) 
		{		
		}
		
		// Runs once now, then every 72000 ticks after a first delay of the same length. At the
		// nominal 20 ticks per second, 20 * 60 * 60 ticks is one hour.
		updateUsers();
		
		Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable()
		{
			public void run()
			{
				updateUsers();
			}
		}, 20 * 60 * 60, 20 * 60 * 60);
	}
		
		/**
		 * For each stored referrer, integer division of the millisecond gap gives whole days since
		 * the player last played. For example, a gap of 15.5 days gives 15, which with the default
		 * removeOldUserCodes of 14 drops all codes. A non-positive setting becomes
		 * Integer.MAX_VALUE in ReferralsConfig, so no codes expire then. With usePlayerNames on,
		 * the codes are then replaced by the player's name through removeCodes and addCode.
		 * fixCodes runs for every referrer either way.
		 */
		public void updateUsers()
		{
			for(Referrer r : info.getReferrers().values())
			{
				OfflinePlayer p = Bukkit.getOfflinePlayer(r.getPlayerName());
				
				if(((System.currentTimeMillis() - p.getLastPlayed()) / 1000 / 60 / 60 / 24) >= config.removeOldUserCodes)
				{
					r.removeCodes();
				}
				
				if(config.usePlayerNames)
				{
					r.removeCodes();
					r.addCode(r.getPlayerName());
				}
				
				r.fixCodes();
				
			}
		}
	
	/**
	 * Executes the text as if typed in the server console, using the console sender instead of any
	 * player.
	 */
	public void runCommand(String command)
	{
		this.getServer().dispatchCommand(this.getServer().getConsoleSender(), command);
	}

	/**
	 * On failure, logs a notice and sets config.useEconomy to false instead of disabling the
	 * plugin.
	 */
	private void loadVault()
	{
		if (!setupEconomy()) 
		{
			this.getLogger().info("Vault-Economy integration failed");
			config.useEconomy = false;
			return;
		}
	}
	
	/**
	 * Returns true only when the Vault plugin is loaded, an Economy service is registered and its
	 * provider is non-null. econ is assigned at the last step.
	 */
	private boolean setupEconomy() 
	{
		
        if (this.getServer().getPluginManager().getPlugin("Vault") == null) 
        {
            return false;
        }
        RegisteredServiceProvider<net.milkbowl.vault.economy.Economy> rsp = this.getServer().getServicesManager().getRegistration(net.milkbowl.vault.economy.Economy.class);
        if (rsp == null) 
        {
            return false;
        }
        econ = rsp.getProvider();
        
        if(econ != null)
        {
        	return true;
        }
        
        return false;
    }
	
	public void createDataFolder()
	{
		File folder = this.getDataFolder();
		
		if(!folder.exists())
			folder.mkdirs();
	}
	
	/**
	 * Writes the whole referrer map back to referrers.ref through ReferralsInfo.save.
	 */
	public void onDisable()
	{
		info.save();
	}
	
	/**
	 * Dispatches on the label and always returns true, so Bukkit never prints the plugin.yml
	 * usage; each branch sends its own usage line. Five commands go to their cmd/ handlers, so of
	 * the inline branches below only fixreferrers is reached.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
	{
		if(label.equalsIgnoreCase("redeemcode"))
			RedeemCodeCommand.run(sender, cmd, label, args);
		else if(label.equalsIgnoreCase("generateCode"))
			GenerateCodeCommand.run(sender, cmd, label, args);
		else if(label.equalsIgnoreCase("codes"))
			CodesCommand.run(sender, cmd, label, args);
		else if(label.equalsIgnoreCase("referstats"))
			ReferStatsCommand.run(sender, cmd, label, args);
		else if(label.equalsIgnoreCase("refertop"))
			ReferTopCommand.run(sender, cmd, label, args);
		else if(label.equalsIgnoreCase("redeemcode"))
		{
			if(sender instanceof Player)
			{
				Player p = (Player) sender;
				Referrer r = info.getReferrer(p);
				
				if(sender.hasPermission("referrals.redeem"))
				{
					if(args.length == 1)
					{
						if(!r.hasReferred())
						{
							Referrer ref = info.getReferrerByCode(args[0]);
							
							if(ref != null)
							{	
								if(!ref.getPlayerName().equalsIgnoreCase(p.getName()))
								{
									if((config.checkIpAdress && ref.getPlayer() != null && !ref.getIP().equals(p.getAddress().getAddress().getHostAddress())) || (!config.checkIpAdress))
									{
										if(!ref.getReferrer().equalsIgnoreCase(r.getPlayerName()))
											{
												if(r.isFirstLogin())
												{
													ref.registerReferral(p, args[0]);
												}
												else
												{
													sender.sendMessage(messages.MESSAGE_NOT_FIRST_LOGIN);
												}
											}
											else 
											{
												sender.sendMessage(messages.MESSAGE_REDEEM_REFERRERS_CODE);
											}
									}
									else
									{
										sender.sendMessage(messages.MESSAGE_SAME_IP);	
									}														
								}
								else
								{
									sender.sendMessage(messages.MESSAGE_REFFER_SELF);
								}
							}
							else
							{
								sender.sendMessage(messages.MESSAGE_INVALID_CODE);
							}										
						}
						else
						{
							sender.sendMessage(messages.MESSAGE_ALREADY_REDEEMED);
						}
					}
					else
					{
						sender.sendMessage(ChatColor.RED + "/redeemcode <code>");
					}
				}
				else
				{
					sender.sendMessage(messages.MESSAGE_NO_PERMISSION);
				}
			}
			else
			{
				sender.sendMessage(messages.MESSAGE_NOT_PLAYER);
			}
		}
		else if(label.equalsIgnoreCase("generateCode"))
		{
			if(sender instanceof Player)
			{
				Player p = (Player) sender;
				Referrer r = info.getReferrer(p);
				
				if(sender.hasPermission("referrals.generate"))
				{
					if(r.canGenerateCodes())
					{
						if(r.getTimePlayed() >= config.requiredPlayTime)
						{
							if(!config.usePlayerNames)
							{
								if(args.length == 0)
								{
									String newcode = r.generateCode();
									sender.sendMessage(messages.MESSAGE_CREATE_CODE.replaceAll("@c", newcode));
								}
								else if(args.length == 1)
								{
									if(config.allowCustomCodes)
									{
										String newcode = args[0];
										
										r.addCode(newcode);
										sender.sendMessage(messages.MESSAGE_CREATE_CODE.replace("@c", newcode));
									}
									else
									{
										sender.sendMessage(ChatColor.RED + "/generatecode " + (config.allowCustomCodes ? "<code>" : ""));
									}
								}
								else
								{
									sender.sendMessage(ChatColor.RED + "/generatecode " + (config.allowCustomCodes ? "<code>" : ""));
								}
							}
							else
							{
								sender.sendMessage(messages.MESSAGE_USEPLAYERNAME);
							}
						}
						else
						{
							sender.sendMessage(messages.MESSAGE_BELOW_REQUIRED_PLAYTIME.replaceAll("@t", (config.requiredPlayTime - r.getTimePlayed()) + ""));
						}
					}
					else
					{
						sender.sendMessage(messages.MESSAGE_MAX_CODES_REACHED);
					}
				}
				else
				{
					sender.sendMessage(messages.MESSAGE_NO_PERMISSION);
				}
			}
			else
			{
				sender.sendMessage(messages.MESSAGE_NOT_PLAYER);
			}
		}
		else if(label.equalsIgnoreCase("codes"))
		{
			if(sender instanceof Player)
			{
				Player p = (Player) sender;
				Referrer r = info.getReferrer(p);
				
				if(sender.hasPermission("referrals.generate"))
				{
					if(args.length == 0)
					{
						if(r.getActiveCodes().size() > 0)
						{
							sender.sendMessage(messages.MESSAGE_VIEW_CODES);
							
							for(String code : r.getActiveCodes())
							{
								if(code != null)
								{
									sender.sendMessage(messages.MESSAGE_VIEW_CODE.replace("@c", code));
								}
							}
							
							return true;
						}
						else
						{
							sender.sendMessage(messages.MESSAGE_NO_CODES);
						}
					}
					else
					{
						sender.sendMessage(ChatColor.RED + "/codes");
					}
				}
				else
				{
					sender.sendMessage(messages.MESSAGE_NO_PERMISSION);
				}
			}
			else
			{
				sender.sendMessage(messages.MESSAGE_NOT_PLAYER);
			}
		}
		else if(label.equalsIgnoreCase("referstats"))
		{
			if(sender instanceof Player)
			{
				Player p = (Player) sender;
				Referrer r = info.getReferrer(p);
				
				if(sender.hasPermission("referrals.stats"))
				{
					if(args.length == 0)
					{
						sender.sendMessage(messages.MESSAGE_VIEW_STATS.replaceAll("@r", r.getReferrals().size() + ""));
					}
					else if(args.length == 1)
					{
						Referrer ref = info.getReferrer(args[0]);
					
						if(ref != null)
							sender.sendMessage(messages.MESSAGE_VIEW_STATS_OTHERS.replaceAll("@r", ref.getReferrals().size() + "").replace("@n", args[0]));
						else
							sender.sendMessage(messages.MESSAGE_INVALID_PLAYER.replace("@p", args[0]));	
					}
					else
					{
						sender.sendMessage(ChatColor.RED + "/referstats");
					}
				}
				else
				{
					sender.sendMessage(messages.MESSAGE_NO_PERMISSION);
				}
			}
			else
			{
				sender.sendMessage(messages.MESSAGE_NOT_PLAYER);
			}
		}
		else if(label.equalsIgnoreCase("fixreferrers"))
		{
			if(sender.hasPermission("referrals.fix"))
			{
				if(args.length == 0)
				{
					for(Referrer r : info.getReferrers().values())
					{
						r.resetPlayTime();
					}
					
					sender.sendMessage(messages.MESSAGE_FIX_REFERRERS);
					return true;
				}
				else
				{
					sender.sendMessage(ChatColor.RED + "/fixreferrers");
				}
			}
			else
			{
				sender.sendMessage(messages.MESSAGE_NO_PERMISSION);
			}
		}
		else if(label.equalsIgnoreCase("refertop"))
		{
			
			if(sender.hasPermission("referrals.top"))
			{
				if(args.length == 0)
				{
					sender.sendMessage(messages.MESSAGE_TOP_HEADER.replaceAll("@p", "1"));
						
					List<Referrer> top = info.getTopReferrers(10);
					
					for(int i = 0; i < top.size(); i++)
					{
						sender.sendMessage(messages.MESSAGE_TOP.replaceAll("@n", (i + 1) + "").replaceAll("@p", top.get(i).getPlayerName()).replaceAll("@r", top.get(i).getReferrals().size() + ""));
					}
					
					return true;
				}
				else if(args.length == 1)
				{
					int page = 0;
					
					try 
					{
						page = Integer.valueOf(args[0]);
					}
					catch(NumberFormatException e)
					{
						sender.sendMessage(messages.MESSAGE_NOT_NUMBER.replace("@s", args[0]));
						return true;
					}
					
					if(page < 1)
					{
						sender.sendMessage(messages.MESSAGE_INVALID_PAGE.replaceAll("@n", page + ""));
						return true;
					}
					
					page--;
					
					sender.sendMessage(messages.MESSAGE_TOP_HEADER.replaceAll("@p", (page + 1) + ""));
					
					List<Referrer> top = info.getTopReferrers((10 * page), (10 * page) + 10);
					
					for(int i = 0; i < top.size(); i++)
					{
						sender.sendMessage(messages.MESSAGE_TOP.replaceAll("@n", (1 + i + (10 * page)) + "").replaceAll("@p", top.get(i).getPlayerName()).replaceAll("@r", top.get(i).getReferrals().size() + ""));
					}
					
					return true;
				}
				else
				{
					sender.sendMessage(ChatColor.RED + "/refertop");
				}			
			}
			else
			{
				sender.sendMessage(messages.MESSAGE_NO_PERMISSION);
			}
		}
		
		return true;
	}
}

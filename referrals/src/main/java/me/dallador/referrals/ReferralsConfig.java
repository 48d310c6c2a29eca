/*
 * Reads the plugin's config.yml into public fields that the rest of the plugin reads directly, and
 * builds ReferralsPrize objects from the Prizes section. Everything is read once, from the
 * constructor, so the field initialisers hold only until load runs.
 */
package me.dallador.referrals;

import java.util.HashMap;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;

public class ReferralsConfig 
{
	Referrals main;
	
	public boolean checkIpAdress = true;
	public boolean autoUpdate = true;
	public boolean useEconomy = false;
	public boolean allowCustomCodes = false;
	public boolean onlyAllowReferralsFirstLogin = true;
	public boolean usePlayerNames = false;
	public boolean showReferralsLog = false;
	
	public int removeOldUserCodes = 14;
	public int maxCodes = 5;
	public int requiredPlayTime = 0;
	public int loginMessageDelay = 0;
	
	/**
	 * These stay as empty ReferralsPrize objects when the Prizes section has no matching key.
	 */
	ReferralsPrize redeem = new ReferralsPrize();
	ReferralsPrize every = new ReferralsPrize();
	HashMap<Integer, ReferralsPrize> specialPrizes = new HashMap<Integer, ReferralsPrize>();
	
	public ReferralsConfig(Referrals main)
	{
		this.main = main;
		this.load();
	}
	
	public void load()
	{
		// saveDefaultConfig writes the bundled config.yml only if none exists on disk.
		// copyDefaults lets missing keys fall back to the bundled values.
		main.saveDefaultConfig();
		main.getConfig().options().copyDefaults(true);
		
		loginMessageDelay = main.getConfig().getInt("loginMessageDelay");
		showReferralsLog = main.getConfig().getBoolean("showReferralsLog");
		usePlayerNames = main.getConfig().getBoolean("usePlayerNames");
		allowCustomCodes = main.getConfig().getBoolean("allowCustomCodes");
		checkIpAdress = main.getConfig().getBoolean("checkIpAdress");
		onlyAllowReferralsFirstLogin = main.getConfig().getBoolean("onlyAllowReferralsFirstLogin");
		autoUpdate = main.getConfig().getBoolean("autoUpdate");
		useEconomy = main.getConfig().getBoolean("useEconomy");
		// Read from the key removeOldUsersCodes, which is spelled differently from the field. Zero
		// or a negative value becomes Integer.MAX_VALUE, so the days check in updateUsers never
		// passes and codes never expire.
		removeOldUserCodes = main.getConfig().getInt("removeOldUsersCodes");
		if(removeOldUserCodes <= 0)
			removeOldUserCodes = Integer.MAX_VALUE;
		maxCodes = main.getConfig().getInt("maxCodes");
		requiredPlayTime = main.getConfig().getInt("requiredPlayTime");
		
		Set<String> keys = main.getConfig().getConfigurationSection("Prizes").getKeys(false);
		
		for(String key : keys)
		{
			ConfigurationSection section = main.getConfig().getConfigurationSection("Prizes." + key);
			
    		// Strips every "on" from the key and trims it. onEvery becomes Every, onRedeem becomes
    		// Redeem, and on5 becomes 5, which is stored in specialPrizes under 5. A key that
    		// matches none of these fails parseInt and is only logged.
    		String num = key.replace("on", "");
    		num = num.trim();
    		
    		if(num.equalsIgnoreCase("every"))
    		{
    			every = new ReferralsPrize(this, section);
    		}
    		else if(num.equalsIgnoreCase("redeem"))
    		{
    			redeem = new ReferralsPrize(this, section);
    		}
    		else
    		{
    			try 
    			{
					Integer n = Integer.parseInt(num);
					
					specialPrizes.put(n, new ReferralsPrize(this, section));
    			}
    			catch(Exception e)
    			{
    				main.getLogger().info("Invalid Config Key, Prizes.on" + num + " must be onEvery, onRefer or on<Number>");
    			}
    		}
		}
	}
}

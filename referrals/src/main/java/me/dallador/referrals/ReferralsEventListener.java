/*
 * Keeps per-player Referrer records current. On quit it updates played time; on join it records
 * the IP address and login time. A player with no record gets one on join, and if the server has
 * never seen them they receive the first-login message after the configured delay.
 */
package me.dallador.referrals;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class ReferralsEventListener implements Listener
{
	Referrals main;
	
	public ReferralsEventListener(Referrals main)
	{
		this.main = main;
	}
	
	@EventHandler 
	public void onPlayerLeave(final PlayerQuitEvent e)
	{
		Referrer r = main.info.getReferrer(e.getPlayer().getName());
			
		r.updateTimePlayed();
	}
	
	@EventHandler 
	public void onPlayerJoin(final PlayerJoinEvent e)
	{ 
		// This check must come before getReferrer, which creates and stores a record for an
		// unknown name.
		if(!main.info.ReferrerExists(e.getPlayer().getName()))
		{
			final Player p = e.getPlayer();
			Referrer r = main.info.getReferrer(e.getPlayer().getName());
			
			r.setIpAddress(p.getAddress().getAddress().getHostAddress());
			r.setLoginTime();
			
			// A player who played before the record existed is not treated as a first login.
			if(p.hasPlayedBefore())
				r.setFirstLogin(false);
			else
			{
				Bukkit.getScheduler().scheduleSyncDelayedTask(main, new Runnable()
				{
					public void run() 
					{
						p.sendMessage(main.messages.MESSAGE_FIRST_LOGIN);
					}
				}, main.config.loginMessageDelay);
			}
			
		}
		else
		{
			Referrer r = main.info.getReferrer(e.getPlayer().getName());
			r.setFirstLogin(false);
			r.giveUnclaimedRewards();
			r.setIpAddress(e.getPlayer().getAddress().getAddress().getHostAddress());
			r.setLoginTime();
		}
	}
}

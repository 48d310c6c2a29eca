package me.dallador.referrals;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class ReferralsEventListener implements Listener {

	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e) {
		// The first block runs only when no referrer record exists yet for the joining name; login
		// and owed rewards follow on every join. The address is stored as the bare host IP, without
		// the port.
		if(!Referrals.info().ReferrerExists(e.getPlayer().getName())) {
			Player p = e.getPlayer();
			Referrer r = Referrals.info().getReferrer(e.getPlayer().getName());
			r.setIpAddress(p.getAddress().getAddress().getHostAddress());
		}
		Referrer q = Referrals.info().getReferrer(e.getPlayer().getName());
		q.login();
		q.giveUnclaimedRewards();
		q.setIpAddress(e.getPlayer().getAddress().getAddress().getHostAddress());
	}
}

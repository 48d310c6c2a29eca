/*
 * Holds one player's referral state: name, IP, referrer, active codes, completed referrals and
 * rewards queued while offline. It is Serializable, so all of this can be persisted.
 * registerReferral checks a code, builds a Referral and passes it to giveRewards. If the referrer
 * is offline, the referral is queued, and giveUnclaimedRewards pays it when they next join. login
 * adds up offline time, which getTimePlayed subtracts.
 */
package me.dallador.referrals;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.security.SecureRandom;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class Referrer implements Serializable {
	
	private static final long serialVersionUID = 1L;

	private String referredBy = ""; // This persons referrers player name
	
	private String
		ip = "", // This persons ip
		name = ""; // This persons player name
	
	private List<String> activeCodes = new ArrayList<String>();
	
	private List<Referral> referrals = new ArrayList<Referral>();
	
	private List<Referral> owedReferralAwards = new ArrayList<Referral>(); // Referrals whose rewards are still owed because this player was offline.
	
	private long offlinetime;
	
	public Referrer(Player p) {
		this.name = p.getName();
		setIpAddress(p.getAddress().getAddress().getHostAddress());
	}
	
	public void login() {
		Player p = getPlayer();
		
		if(p != null) {
			// Adds the gap since Essentials' recorded last logout, e.g. logout at 1,000,000 ms and
			// join at 4,600,000 ms adds 3,600,000 ms.
			offlinetime = offlinetime + (System.currentTimeMillis() - (Referrals.essentials().getUser(p).getLastLogout()));
		}
	}
	
	/**
	 * Builds 10 characters, each drawn by SecureRandom from 62 letters and digits. Returns an
	 * empty string when maxCodes is reached, so callers must check for it.
	 */
	public String generateCode() {
		if(canGenerateCodes()) {
			String code = "";
			SecureRandom random = new SecureRandom();
			
			for(int i = 0; i < 10; i++) {
				code += "0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM".charAt(random.nextInt("0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM".length()));
			}
			
			addCode(code);
			
			return code;
		}
		
		return "";
	}
	
	public void removeCode(String code) {
		if(hasReferralCode(code)) {
			activeCodes.remove(code);
		}
	}
	
	public void removeCodes() {
		activeCodes.clear();
	}
	
	public boolean addCode(String code) {
		if(canGenerateCodes()) {
			activeCodes.add(code);
			return true;
		}
		
		return false;
	}
	
	public boolean hasReferralCode(String code) {
		return activeCodes.contains(code);
	}
	
	/**
	 * Nulls are collected first and removed afterwards, because removing inside the for-each would
	 * throw ConcurrentModificationException.
	 */
	public void fixCodes() {
		List<String> remove = new ArrayList<String>();
		
		for(String c : activeCodes) {
			if(c == null) {
				remove.add(c);
			}
		}
		
		for(String c : remove) {
			activeCodes.remove(c);
		}
	}
	
	public void registerReferral(Player referred, String code) {
		if(hasReferralCode(code)) {
			if(!Referrals.config().usePlayerNames) removeCode(code); // Codes are single-use unless player names are used.
			Referrals.logFile().addLog("Player " + referred.getName() + " has been referred by " + name);
			
			referred.sendMessage(Referrals.messages().MESSAGE_BEEN_REFFERED.replaceAll("@n", name));
			// The referred player's Referrer becomes the receiver and this object the giver.
			Referral r = new Referral(Referrals.info().getReferrer(referred), this);
			giveRewards(r, false);
		}
	}
	
	/**
	 * Passing true keeps giveRewards from re-queueing the referral or paying the redeem prize
	 * again. Clearing after the loop avoids changing the list while iterating over it.
	 */
	public void giveUnclaimedRewards() {
		for(Referral r : owedReferralAwards) {
			giveRewards(r, true);
		}
		owedReferralAwards.clear();
	}
	
	public void giveRewards(Referral referral, boolean unclaimed) {
		if(this.getPlayer() != null) {
			
			ReferralsConfig config = Referrals.config();
			
			referrals.add(referral);
			
			// The tier key counts this referral too, so a third referral looks up key 3; without a
			// match, the default prize applies.
			if(config.specialPrizes.containsKey(referrals.size())) {
				ReferralsPrize prize = config.specialPrizes.get(referrals.size());
				
				prize.awardTo(referral);
			} else {
				config.every.awardTo(referral);
			}
			
			this.getPlayer().sendMessage(Referrals.messages().MESSAGE_REFERRED.replaceAll("@n", referral.getReciever().getPlayerName()));
		} else {
			if(!unclaimed) {
				owedReferralAwards.add(referral);
			}
		}
		
		// The referred player's redeem prize is paid only on the first call, whether or not the
		// referrer is online.
		if(!unclaimed) {
			Referrals.config().redeem.awardTo(referral.getReciever().getPlayer(), referral.getGiver().getPlayerName());
		}
	}
	
	public long getFirstPlayed() {
		Player p = this.getPlayer();
		
		if(p != null) {
			return p.getFirstPlayed();
		}
		return -1L;
	}
	
	public Player getPlayer() {
		return Bukkit.getPlayerExact(name);
	}
	
	public List<String> getActiveCodes() {
		return activeCodes;
	}
	
	public String getPlayerName() {
		return name;
	}
	
	public String getIP() {
		return ip;
	}
	
	public String getReferrer() {
		return referredBy;
	}
	
	public int getTimePlayed() { // Returns time played in minutes
		Player p = getPlayer();
		
		if(p != null) {
			// For 10,000,000 ms since first play and 4,000,000 ms offline, (10,000,000 −
			// 4,000,000) / 60,000 gives 100 minutes.
			return (int)((System.currentTimeMillis() - p.getFirstPlayed() - this.offlinetime) / (1000*60));
		}
		
		return -1;
	}
	
	public List<Referral> getReferrals() {
		return this.referrals;
	}
	
	public boolean canGenerateCodes() {
		
		if(activeCodes.size() < Referrals.config().maxCodes) return true;
		return false;
	}
	
	public boolean isFirstLogin() {
		// True within 86,400,000 ms (24 hours) of first play; for an offline player getFirstPlayed
		// returns -1, so the difference is large and this is false.
		if(System.currentTimeMillis() - getFirstPlayed() < (1000*60*60*24)) return true;
		return false;
	}
	
	public boolean hasBeenReferred() {
		return !referredBy.isEmpty();
	}
	
	public boolean isOnline() {
		Player p = Bukkit.getPlayerExact(name);
		return p != null && p.isOnline();
	}
	
	public void setReferrer(String referredBy) {
		this.referredBy = referredBy;
	}
	
	public void setIpAddress(String address) {
		this.ip = address;
	}
}

/*
 * Holds one player's referral record: the codes they can hand out, who referred them, their
 * referrals, queued rewards and accumulated play time. It is Serializable so it can be persisted.
 * registerReferral runs on the code owner's record and passes a new Referral to giveRewards, which
 * rewards the owner at once if online or otherwise queues the referral for giveUnclaimedRewards.
 * Settings, messages and other players' records come from the static Referrals.instance.
 */
package me.dallador.referrals;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class Referrer implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private static final SecureRandom RANDOM = new SecureRandom();
	
	private boolean firstLogin;
	private boolean hasReferred;
	private String referredBy;
	private String ip;
	private String name;
	private List<String> activeCodes;
	private List<Referral> referrals;
	private int timePlayedSeconds;
	private int timePlayedMinutes;
	/**
	 * Transient, so a deserialized record has loginTime 0. setLoginTime must run before
	 * updateTimePlayed, or the elapsed time is measured from the epoch.
	 */
	private transient long loginTime;
	private List<Referral> owedReferralAwards;

	public Referrer(String name){
		firstLogin = true;
		hasReferred = false;
		referredBy = "";
		ip = "";
		this.name = name;
		activeCodes = new ArrayList<String>();
		referrals = new ArrayList<Referral>();
		timePlayedSeconds = 0;
		timePlayedMinutes = 0;
		loginTime = 0;
		owedReferralAwards = new ArrayList<Referral>();
	}
	
	/**
	 * Builds a 10-character code from a 62-character alphabet. Returns "" once the player holds
	 * maxCodes codes, unless canGenerateCodes lets a referrals.nomax player past.
	 */
	public String generateCode(){
		if (canGenerateCodes()){
			String code = "";
			String chars = "0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM";
			for (int i = 0 ; i < 10 ; i++){
				code+=chars.charAt(RANDOM.nextInt(chars.length()));
			}
			addCode(code);
			return code;
		}
		return "";
	}
	
	public void removeCode(String code){
		if (hasReferralCode(code)){
			activeCodes.remove(code);
		}
	}
	
	public void removeCodes(){
		activeCodes.clear();
	}
	
	public boolean addCode(String code){
		if (canGenerateCodes()){
			activeCodes.add(code);
			return true;
		}
		return false;
	}

	public boolean hasReferralCode(String code) {
		return activeCodes.contains(code);
	}
	
	/**
	 * Null entries are collected first and removed afterwards, because removing from activeCodes
	 * while iterating over it would throw ConcurrentModificationException.
	 */
	public void fixCodes(){
		List<String> remove = new ArrayList<String>();
		for (String c : activeCodes){
			if (c == null){
				remove.add(c);
			}
		}
		for (String c : remove){
			activeCodes.remove(c);
		}
	}

	public void registerReferral(Player referred,String code) {
		if (hasReferralCode(code)){
			// Codes are used up only when usePlayerNames is off. With it on, the same code stays
			// active for more referrals.
			if (Referrals.instance.config.usePlayerNames == false){
				removeCode(code);
			}
			Referrals.instance.log.addLog("Player " + referred.getName() + " has been referred by " + name);
			referred.sendMessage(Referrals.instance.messages.MESSAGE_REFERRED.replaceAll("@n", name));
			getMain().info.getReferrer(referred).setReferrer(name);
			Referral r = new Referral(getMain().info.getReferrer(referred),this);
			giveRewards(r,false);
		}
	}
	
	/**
	 * Call this only while the owner is online. Each replay passes unclaimed=true, so an offline
	 * owner neither receives the rewards nor re-queues them, and the queue is cleared either way.
	 */
	public void giveUnclaimedRewards(){
		for (Referral r : owedReferralAwards){
			giveRewards(r,true);
		}
		owedReferralAwards.clear();
	}
	
	public void giveRewards(Referral referral,boolean unclaimed){
		if (getPlayer() != null){
			ReferralsConfig config = getMain().config;
			// The referral is counted before the prize is chosen, so the third referral looks up
			// specialPrizes key 3 and falls back to the every prize if that key is absent.
			referrals.add(referral);
			// Special prize for this referral count, otherwise the regular prize
			if (config.specialPrizes.containsKey(referrals.size())){
				ReferralsPrize prize = config.specialPrizes.get(referrals.size());
				prize.awardTo(referral);
			}else{
				config.every.awardTo(referral);
			}
			// Messages User
			getPlayer().sendMessage(config.main.messages.MESSAGE_BEEN_REFFERED.replaceAll("@n", referral.getReciever().getPlayerName()));
		}else if (unclaimed == false){
			owedReferralAwards.add(referral);
		}
		// Only the first call for a referral rewards the referred player. Replays from the queue
		// pass unclaimed=true, so that prize is not given twice.
		if (unclaimed == false){
			// Gives reward to referred
			getMain().config.redeem.awardTo(referral.getReciever().getPlayer(), referral.getGiver().getPlayerName());
		}
	}

	public void updateTimePlayed() {
		// Adds whole seconds since loginTime and then restarts the interval. For example, 125,900
		// ms adds 125 s and drops the 900 ms, and a 125 s total sets minutes to 2.
		long played = System.currentTimeMillis() - loginTime;
		int playedseconds = (int) (played / 1000l);
		timePlayedSeconds += playedseconds;
		timePlayedMinutes = timePlayedSeconds / 60;
		loginTime = System.currentTimeMillis();
	}
	
	public Referrals getMain() {
		return Referrals.instance;
	}

	public Player getPlayer(){
		return Bukkit.getPlayer(name);
	}
	
	public List<String> getActiveCodes(){
		return activeCodes;
	}

	public String getPlayerName(){
		return name;
	}

	public String getIP() {
		return ip;
	}
	
	public String getReferrer(){
		return referredBy;
	}

	/**
	 * This also folds the current session into the totals and restarts loginTime.
	 */
	public int getTimePlayed() {
		updateTimePlayed();
		return timePlayedMinutes;
	}

	public List<Referral> getReferrals() {
		return referrals;
	}

	/**
	 * A maxCodes of 0 or less stops all code creation, except for an online player with
	 * referrals.nomax.
	 */
	public boolean canGenerateCodes() {
		// With maxCodes 3, a player holding 3 codes is refused unless they are online with
		// referrals.nomax.
		if (activeCodes.size() < getMain().config.maxCodes || (getPlayer() != null && getPlayer().hasPermission("referrals.nomax"))){
			return true;
		}
		return false;
	}
	
	public boolean isFirstLogin(){
		return firstLogin;
	}
	
	public boolean hasReferred(){
		return hasReferred;
	}
	
	public boolean hasBeenReferred(){
		return !referredBy.isEmpty();
	}

	public boolean isOnline(){
		Player player = Bukkit.getPlayer(name);
		return player != null && player.isOnline();
	}
	
	public void setFirstLogin(boolean firstlogin){
		this.firstLogin = firstlogin;
	}

	public void setReferrer(String referredBy){
		this.referredBy = referredBy;
	}

	public void setIpAddress(String address){
		this.ip = address;
	}
	
	/**
	 * The update after the restart adds about 0 s, so minutes also go back to 0.
	 */
	public void resetPlayTime(){
		timePlayedSeconds = 0;
		setLoginTime();
		updateTimePlayed();
	}
	
	public void setLoginTime(){
		loginTime = System.currentTimeMillis();
	}

}

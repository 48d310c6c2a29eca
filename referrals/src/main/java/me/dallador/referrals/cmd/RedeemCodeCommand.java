/*
 * Handles /redeemcode <code>: it lets a player who has not yet been referred credit the owner of
 * the given code. The checks stop at the first failure, in this order: permission, player sender,
 * exactly one argument, not already referred, code exists, not the player's own code, a different
 * IP when that check is on, the owner was not referred by this player, and first login when
 * required. Only then is registerReferral called on the code's owner.
 */
package me.dallador.referrals.cmd;

import me.dallador.referrals.Referrals;
import me.dallador.referrals.Referrer;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class RedeemCodeCommand {

	public static void run(CommandSender sender, Command cmd, String label, String[] args) {
		if (!sender.hasPermission("referrals.redeem")) {
			sender.sendMessage(Referrals.messages().MESSAGE_NO_PERMISSION);
			return;
		}
		if (!(sender instanceof Player)) {
			sender.sendMessage(Referrals.messages().MESSAGE_NOT_PLAYER);
			return;
		}

		Player p = (Player) sender;
		Referrer r = Referrals.info().getReferrer(p);

		if (args.length != 1) {
			sender.sendMessage(ChatColor.RED + "/redeemcode <code>");
			return;
		}

		String code = args[0];

		if (r.hasBeenReferred()) {
			sender.sendMessage(Referrals.messages().MESSAGE_ALREADY_REDEEMED);
			return;
		}

		Referrer ref = Referrals.info().getReferrerByCode(code);

		if (ref == null) {
			sender.sendMessage(Referrals.messages().MESSAGE_INVALID_CODE);
			return;
		}
		// The owner's name is compared to the redeemer's without regard to case, so a player
		// cannot redeem their own code.
		if (ref.getPlayerName().equalsIgnoreCase(r.getPlayerName())) {
			sender.sendMessage(Referrals.messages().MESSAGE_REFFER_SELF);
			return;
		}
		// The IP comparison runs only when checkIpAdress is enabled.
		if (Referrals.config().checkIpAdress && ref.getIP().equalsIgnoreCase(r.getIP())) {
			sender.sendMessage(Referrals.messages().MESSAGE_SAME_IP);
			return;
		}
		// Refuses the code of the player this player referred.
		if (ref.getReferrer().equalsIgnoreCase(r.getPlayerName())) {
			sender.sendMessage(Referrals.messages().MESSAGE_REDEEM_REFERRERS_CODE);
			return;
		}
		// With onlyAllowReferralsFirstLogin off, the first-login state is never consulted.
		if (Referrals.config().onlyAllowReferralsFirstLogin && (r.isFirstLogin() == false)) {
			sender.sendMessage(Referrals.messages().MESSAGE_NOT_FIRST_LOGIN);
			return;
		} else {
			// The code's owner records the referral, given the redeeming player and the code used.
			ref.registerReferral(p, code);
		}

	}
}

/*
 * Handles /generatecode: a player who passes the permission, code-limit, play-time and settings
 * checks gets either a generated code or, when custom codes are allowed, the single code they
 * typed. A typed code is refused if another referrer already holds it. The checks run in a fixed
 * order, so a player at the code limit sees that message before any play-time message.
 */
package me.dallador.referrals.cmd;

import me.dallador.referrals.Referrals;
import me.dallador.referrals.Referrer;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Called when a command is used to generate a refer
 * code.
 * <p>
 * /generatecode <code>
 */

public class GenerateCodeCommand {

	public static void run(CommandSender sender, Command cmd, String label, String[] args) {
		if (!sender.hasPermission("referrals.generate")) {
			sender.sendMessage(Referrals.messages().MESSAGE_NO_PERMISSION);
			return;
		}
		if (!(sender instanceof Player)) {
			sender.sendMessage(Referrals.messages().MESSAGE_NOT_PLAYER);
			return;
		}

		Player p = (Player) sender;
		Referrer r = Referrals.info().getReferrer(p);

		// The referrals.nomax permission lets a player past the limit; other players are stopped
		// once canGenerateCodes is false.
		if (!r.canGenerateCodes() && !p.hasPermission("referrals.nomax")) {
			sender.sendMessage(Referrals.messages().MESSAGE_MAX_CODES_REACHED);
			return;
		}
		if (r.getTimePlayed() < Referrals.config().requiredPlayTime){
			// The message shows the play time still needed: with 600 required and 450 played, @t
			// becomes 150.
			sender.sendMessage(Referrals.messages().MESSAGE_BELOW_REQUIRED_PLAYTIME.replaceAll("@t", ((Referrals.config().requiredPlayTime - r.getTimePlayed()) + "")));
			return;
		}
		// When player names serve as codes, this command creates no code at all.
		if (Referrals.config().usePlayerNames) {
			sender.sendMessage(Referrals.messages().MESSAGE_USEPLAYERNAME);
			return;
		}
		// Any argument is a usage error when custom codes are off, and more than one always is;
		// the usage line shows <code> only when custom codes are on.
		if ((args.length != 0 && !Referrals.config().allowCustomCodes) || args.length > 1) {
			sender.sendMessage(ChatColor.RED + "/generatecode " + (Referrals.config().allowCustomCodes ? "<code>" : ""));
			return;
		}

		if (args.length == 0) {
			String newcode = r.generateCode();
			sender.sendMessage(Referrals.messages().MESSAGE_CREATE_CODE.replaceAll("@c", newcode));
		} else {
			String newcode = args[0];
			// A typed code that already maps to a referrer gets the invalid-code message, so each
			// code stays with one referrer.
			if (Referrals.info().getReferrerByCode(newcode) != null) {
				sender.sendMessage(Referrals.messages().MESSAGE_INVALID_CODE);
				return;
			}
			r.addCode(newcode);
			sender.sendMessage(Referrals.messages().MESSAGE_CREATE_CODE.replace("@c", newcode));
		}

	}
}

/*
 * Handles /referstats: with no argument it reports the sender's own referral count, and with one
 * player name it reports that player's count and name from the referrer map. Only players may run
 * it, even to look up someone else.
 */
package me.dallador.referrals.cmd;

import me.dallador.referrals.Referrals;
import me.dallador.referrals.Referrer;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Called when a command is used to view a players refer
 * stats.
 * <p>
 * /referstats [player]
 */

public class ReferStatsCommand{

    public static void run(CommandSender sender, Command cmd, String label, String[] args){
        if(!sender.hasPermission("referrals.stats")){
            sender.sendMessage(Referrals.messages().MESSAGE_NO_PERMISSION);
            return;
        }
        if(!(sender instanceof Player)){
            sender.sendMessage(Referrals.messages().MESSAGE_NOT_PLAYER);
            return;
        }

        Player p = (Player) sender;
        Referrer r = Referrals.info().getReferrer(p);

        // Zero or one argument is accepted; any more gives the usage line.
        if(args.length != 0 && args.length != 1){
            sender.sendMessage(ChatColor.RED + "/referstats [player]");
            return;
        }

        if(args.length == 0){
            // The count is the size of the referrals collection, made into text by appending an
            // empty string.
            sender.sendMessage(Referrals.messages().MESSAGE_VIEW_STATS.replaceAll("@r", r.getReferrals().size() + ""));
        }else{
            // Looked up without creating a record for an unknown name.
            Referrer ref = Referrals.info().getReferrers().get(args[0]);

            // A name with no entry is echoed back, as typed, in the invalid-player message.
            if(ref == null){
                sender.sendMessage(Referrals.messages().MESSAGE_INVALID_PLAYER.replace("@p", args[0]));
                return;
            }

            // @r becomes the count and @n the name held by the record, not the typed argument.
            sender.sendMessage(Referrals.messages().MESSAGE_VIEW_STATS_OTHERS.replaceAll("@r", ref.getReferrals().size() + "").replaceAll("@n", ref.getPlayerName()));
        }
    }
}

/*
 * Handles /refertop [page]: it shows one page of up to ten referrers from getTopReferrers, each
 * with its rank, name and referral count. The page argument is parsed and checked before the
 * header is sent. It is then turned into a zero-based index that drives both the requested range
 * and the ranks.
 */
package me.dallador.referrals.cmd;

import java.util.List;

import me.dallador.referrals.Referrals;
import me.dallador.referrals.Referrer;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

/**
 * Called when a command is used to view the top refer
 * players.
 * <p>
 * /refertop [page]
 */

public class ReferTopCommand{

    public static void run(CommandSender sender, Command cmd, String label, String[] args){
        // Unlike the other commands, there is no player check here, so the console can also view
        // the list.
        if(!sender.hasPermission("referrals.top")){
            sender.sendMessage(Referrals.messages().MESSAGE_NO_PERMISSION);
            return;
        }

        if(args.length != 0 && args.length != 1){
            sender.sendMessage(ChatColor.RED + "/refertop [page]");
            return;
        }
        // The page defaults to 1 when no argument is given.
        int page = 1;
        if(args.length == 1){
            try{
                // Non-numeric input such as "two" ends the command with the not-a-number message.
                page = Integer.valueOf(args[0]);
            }catch(NumberFormatException e){
                sender.sendMessage(Referrals.messages().MESSAGE_NOT_NUMBER.replace("@s", args[0]));
                return;
            }
        }
        // Zero and negative pages are refused.
        if(page < 1){
            sender.sendMessage(Referrals.messages().MESSAGE_INVALID_PAGE.replaceAll("@n", page + ""));
            return;
        }

        sender.sendMessage(Referrals.messages().MESSAGE_TOP_HEADER.replaceAll("@p", page + ""));
        // The header shows the one-based page; after this decrement, page 3 becomes index 2 and
        // passes 20 and 30 as the range bounds.
        page--;
        List<Referrer> top = Referrals.info().getTopReferrers(10 * page, (10 * page) + 10);
        for(int i = 0; i < top.size(); i++){
            String message = Referrals.messages().MESSAGE_TOP;
            // Ranks continue across pages: at index 2 the first entry is ranked 1 + 0 + 20 = 21.
            message = message.replaceAll("@n", 1 + i + (10 * page) + "");
            message = message.replaceAll("@p", top.get(i).getPlayerName());
            message = message.replaceAll("@r", top.get(i).getReferrals().size() + "");
            sender.sendMessage(message);
        }
    }
}

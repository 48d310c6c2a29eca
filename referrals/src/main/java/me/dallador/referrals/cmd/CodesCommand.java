/*
 * Handles /codes: after the permission, player and argument checks it lists the sender's active
 * refer codes, sending a heading message and then one message for each non-null code.
 */
package me.dallador.referrals.cmd;

import me.dallador.referrals.Referrals;
import me.dallador.referrals.Referrer;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Called when a command is used to view current refer
 * codes.
 * <p>
 * /codes
 */

public class CodesCommand{

    public static void run(CommandSender sender, Command cmd, String label, String[] args){
        // Viewing codes checks the same permission node as generating them, so anyone allowed to
        // make codes can also list them.
        if (!sender.hasPermission("referrals.generate")){
            sender.sendMessage(Referrals.messages().MESSAGE_NO_PERMISSION);
            return;
        }
        if(!(sender instanceof Player)){
            sender.sendMessage(Referrals.messages().MESSAGE_NOT_PLAYER);
            return;
        }

        Player p = (Player) sender;
        Referrer r = Referrals.info().getReferrer(p);

        // The referrer is fetched before the argument count is checked, so any argument only gets
        // the usage line.
        if(args.length != 0){
            sender.sendMessage(ChatColor.RED + "/codes");
            return;
        }

        if(r.getActiveCodes().size() <= 0){
            sender.sendMessage(Referrals.messages().MESSAGE_NO_CODES);
            return;
        }

        sender.sendMessage(Referrals.messages().MESSAGE_VIEW_CODES);
        // Null entries in the active code list are skipped rather than printed, and @c is replaced
        // literally with each code.
        for(String code : r.getActiveCodes()){
            if(code != null){
                sender.sendMessage(Referrals.messages().MESSAGE_VIEW_CODE.replace("@c", code));
            }
        }
    }
}

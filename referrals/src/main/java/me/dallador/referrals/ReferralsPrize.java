package me.dallador.referrals;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class ReferralsPrize {

	private int money;
	private List<ItemStack> items;
	private List<String> commands;
	private ReferralsConfig config;
	
	public ReferralsPrize(){
		this.money = 0;
		this.items = new ArrayList<ItemStack>();
		this.config = null;
	}
	
	/**
	 * Money is read only when the economy is on. Otherwise it stays 0 and awardTo skips the
	 * deposit.
	 */
	public ReferralsPrize(ReferralsConfig config, ConfigurationSection section){
		this.config = config;
		// Get money
		if (config.useEconomy){
			this.money = section.getInt("money");
		}else{
			this.money = 0;
		}
		// Get commands
		this.commands = section.getStringList("commands");
		// Get items
		List<String> itemList = section.getStringList("items");
		this.items = decodeItemList(itemList);
	}
	
	/** Gives the ReferralPrize to the player contained in the Referral class */
	public void awardTo(Referral r){
		Player player = r.getGiver().getPlayer();
		// The prize goes to the giver's player. The receiver's name fills @r in commands.
		awardTo(player, r.getReciever().getPlayerName());
	}
	
	/** Gives the ReferralPrize to the player supplied */
	public void awardTo(Player player, String otherName){
		// Give money
		if (money > 0 && config.useEconomy){
			config.main.econ.depositPlayer(player.getName(), money);
		}
		// Run commands
		for (String command : commands){
			// @p becomes the awarded player's name and @r the other name passed in.
			config.main.runCommand(command.replaceAll("@p", player.getName()).replaceAll("@r", otherName));
		}
		// Give items
		for (ItemStack stack : items){
			// Each award gets a copy, so the configured stacks are never handed out or changed.
			player.getInventory().addItem(stack.clone());
		}
	}
	
	/** Creates a List<ItemStacks> from the decoding the List<Strings> supplied */
	public List<ItemStack> decodeItemList(List<String> list){
		List<ItemStack> items = new ArrayList<ItemStack>();
		for (String s : list){
			items.add(decodeItemStack(s));
		}
		return items;
	}
	
	/** Returns an ItemStack created from the String supplied.<br>
	 * The String supplied is expected to be a material name<br>
	 * <br>
	 * e.g. DIRT:0:64
	 */
	public ItemStack decodeItemStack(String code){
		// Upper-casing makes material names case-insensitive.
		code = code.toUpperCase();
		String[] split = code.split(":");
		
		// Get material
		Material mat = Material.matchMaterial(split[0].trim());
		
		if (mat != null){
			// Get dataByte
			int data = 0;
			if (split.length > 1){
				data = Integer.parseInt(split[1]);
			}
			// Get amount
			int amount = 1;
			if (split.length > 2){
				amount = Integer.parseInt(split[2]);
			}
			// Create item
			ItemStack item = new ItemStack(mat, 1, (short) data);
			item.setAmount(amount);
			return item;
		}
		// An unknown material yields an item of id 0 instead of failing.
		return new ItemStack(0);
	}
	
}

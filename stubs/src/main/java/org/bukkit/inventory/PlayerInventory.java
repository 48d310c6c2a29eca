/*
 * Stand-in for the Bukkit API's player inventory: the stacks a player has been given, which the
 * console line `inv NAME` prints.
 */
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

public class PlayerInventory {

	private final List<ItemStack> items = new ArrayList<ItemStack>();

	public void addItem(ItemStack item) {
		items.add(item);
	}

	@Override
	public String toString() {
		return items.toString();
	}
}

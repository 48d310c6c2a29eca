/*
 * Stand-in for the Bukkit API's ItemStack: a material, a data value and an amount.
 */
package org.bukkit.inventory;

import org.bukkit.Material;

public class ItemStack implements Cloneable {

	private final Material type;
	private final short durability;
	private int amount;

	public ItemStack(Material type, int amount, short damage) {
		this.type = type;
		this.amount = amount;
		this.durability = damage;
	}

	/** An item by its numeric id. */
	public ItemStack(int type) {
		this(Material.matchMaterial(String.valueOf(type)), 1, (short) 0);
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	@Override
	public ItemStack clone() {
		try {
			return (ItemStack) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	@Override
	public String toString() {
		return type + ":" + durability + " x" + amount;
	}
}

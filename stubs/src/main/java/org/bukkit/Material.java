/*
 * Stand-in for the Bukkit API's Material: a few item kinds, by name and id, enough for prizes.
 */
package org.bukkit;

public enum Material {
	AIR(0), STONE(1), DIRT(3), DIAMOND(264), IRON_INGOT(265), GOLD_INGOT(266), BREAD(297), EMERALD(388);

	private final int id;

	Material(int id) {
		this.id = id;
	}

	/** The material with this name or id, or null. */
	public static Material matchMaterial(String name) {
		for (Material material : values()) {
			if (material.name().equals(name) || String.valueOf(material.id).equals(name)) {
				return material;
			}
		}
		return null;
	}
}

/*
 * Stand-in for Vault's Economy service, with a plain economy behind it that keeps each player's
 * balance while the stand-in server runs. The stand-in server registers it with a plug-in named
 * "Vault".
 */
package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Map;

public class Economy {

	private final Map<String, Double> balances = new HashMap<String, Double>();

	public void depositPlayer(String playerName, double amount) {
		balances.put(playerName, getBalance(playerName) + amount);
	}

	public double getBalance(String playerName) {
		Double balance = balances.get(playerName);
		return balance == null ? 0 : balance;
	}
}

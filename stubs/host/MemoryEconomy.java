/* Stand-in for an economy plug-in behind Vault: balances by player name, kept in memory. */
package host;

import java.util.HashMap;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;

/**
 * Accounts by player name; an unknown name has a balance of 0.
 */
public class MemoryEconomy implements Economy {
	private final Map<String, Double> balances = new HashMap<>();

	public double getBalance(String playerName) {
		return balances.getOrDefault(playerName, 0.0);
	}

	public void setBalance(String playerName, double amount) {
		balances.put(playerName, amount);
	}

	@Override
	public boolean has(String playerName, double amount) {
		return getBalance(playerName) >= amount;
	}

	@Override
	public void withdrawPlayer(String playerName, double amount) {
		setBalance(playerName, getBalance(playerName) - amount);
	}

	@Override
	public void depositPlayer(String playerName, double amount) {
		setBalance(playerName, getBalance(playerName) + amount);
	}
}

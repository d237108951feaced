/* Stand-in for Vault's economy API (no registry here serves it): only the members that SignCart calls. */
package net.milkbowl.vault.economy;

/**
 * The economy that Vault hands to plug-ins, with accounts by player name.
 */
public interface Economy {
	boolean has(String playerName, double amount);

	/**
	 * Vault's version returns an EconomyResponse; this one returns nothing.
	 */
	void withdrawPlayer(String playerName, double amount);

	void depositPlayer(String playerName, double amount);
}

/* Stand-in for the Bukkit API (no registry here serves it): only the members that SignCart calls. */
package org.bukkit.potion;

/**
 * The kinds of potion effect.
 */
public enum PotionEffectType {
	CONFUSION
}

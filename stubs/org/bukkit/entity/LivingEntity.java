/* Stand-in for the Bukkit API (no registry here serves it): only the members that SignCart calls. */
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.potion.PotionEffect;

/**
 * An entity that can be given potion effects.
 */
public class LivingEntity extends Entity {
	private final List<PotionEffect> effects = new ArrayList<>();

	public LivingEntity(Location location, EntityType type) {
		super(location, type);
	}

	public boolean addPotionEffect(PotionEffect effect) {
		return effects.add(effect);
	}

	/**
	 * Effects here never run out, unlike Bukkit's.
	 */
	public List<PotionEffect> getActivePotionEffects() {
		return effects;
	}
}

package com.github.selnolio.signcart;

import org.bukkit.Location;

/**
 * Where a rider stood before mounting a sign cart
 *
 */
public class SignCartStart extends Location {
  /**
   * Remembers the given location
   * @param location
   */
  public SignCartStart(Location location) {
    // Yaw and pitch are not copied, so both stay 0 in the saved start.
    super(location.getWorld(), location.getX(), location.getY(), location.getZ());
  }
}

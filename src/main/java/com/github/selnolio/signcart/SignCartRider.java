package com.github.selnolio.signcart;

import org.bukkit.entity.Minecart;
import org.bukkit.entity.Player;

/**
 * A minecart spawned by SignCart, optionally with a player riding it
 *
 */
public class SignCartRider {
  /**
   * The player riding in the cart
   */
  public Player player;
  
  /**
   * The minecart
   */
  public Minecart minecart;
  
  /**
   * Where the player started from
   */
  public SignCartStart startLocation;
  
  /**
   * Creates a cart without a rider
   * @param cart
   */
  public SignCartRider(Minecart cart) {
    // Leaves player and startLocation null, which hasRider and cleanup treat as a cart with no
    // rider.
    this.minecart = cart;
  }
  
  /**
   * Creates a sign cart rider
   * @param player
   * @param minecart
   * @param startLocation
   */
  public SignCartRider(Player player, Minecart minecart, SignCartStart startLocation) {
    this.player = player;
    this.minecart = minecart;
    this.startLocation = startLocation;
  }
  
  /**
   * Remove the minecart and teleport the player back to their start location
   */
  public void cleanup() {
    // The cart is ejected and removed before the teleport, so the player is no longer seated when
    // moved.
    finish();
    if(player != null && startLocation != null) {
      // Skipped for riderless carts and for riders with no recorded start.
      this.player.teleport(startLocation);
    }
  }
  
  /**
   * Does this sign cart rider have a player?
   * @return
   */
  public boolean hasRider() {
    return player != null;
  }
  
  /**
   * Remove the minecart
   */
  public void finish() {
    // Ejecting first makes sure no passenger is left on the entity when it is removed.
    minecart.eject();
    minecart.remove();
  }
}

package com.github.selnolio.signcart;

/**
 * Contains various string constants related to the signcart, such as
 * permissions and config keys.
 * 
 */
public class SignCartConstants {
    //Permissions
    
    /**
     * To use the signcart
     */
    public static final String USE_SIGNCART_PERMISSION = "signcart.use";
    /**
     * Required to place a SIGNCART sign
     */
    public static final String PLACE_SIGNCART_PERMISSION = "signcart.place";
    /**
     * Required to place a TELEPORT sign
     */
    public static final String PLACE_TELEPORT_SIGN_PERMISSION = "signcart.teleport.place";
    /**
     * Required to place a SIGNCART EXT sign
     */
    public static final String PLACE_SIGNCART_EXT_PERMISSION = "signcart.ext.place";
    
    /**
     * Prefix for riderless permissions and config keys
     */
    public static final String RIDERLESS_CART_PREFIX = "signcart.riderless";
    /**
     * Required to place a RIDERLESS SIGNCART sign
     */
    public static final String PLACE_RIDERLESS_SIGNCART_PERMISSION = RIDERLESS_CART_PREFIX + ".place";
    
    /**
     * Use permission for riderless carts
     */
    public static final String USE_RIDERLESS_SIGNCART_PERMISSION = "signcart.useriderless";
    /**
     * Permission to edit riderless cart signs.
     */
    public static final String EDIT_RIDERLESS_PERMISSION = "signcart.editriderless";
    /**
     * Permission to place custom items in the spawned riderless cart.
     */
    public static final String EDIT_RIDERLESS_ITEMSPAWN = "signcart.editriderless.spawnitems";
    /**
     * Permission to set a price on a sign
     */
    public static final String SET_PRICE_PERMISSION = "signcart.setprice";
    /**
     * Permission to set a sign without a price
     */
    public static final String FREE_RIDE = "signcart.setprice.noprice";
    /**
     * Permission to set the location of a (controlling) sign for a SIGNCART EXT
     * sign
     */
    public static final String SET_LOCATION_PERMISSION = "signcart.setlocation";
    
    /**
     * To edit extension cart signs you must have this
     */
    public static final String EDIT_EXTENSION = "signcart.editextension";
    /**
     * Permission to edit extension cart signs owned by other players
     */
    public static final String EDIT_EXTENSION_OTHER = "signcart.editextension.other";
    
    // config.yml keys
    
    /**
     * Key for the default cost for a SIGNCART sign.
     */
    public static final String DEFAULT_COST = "default-cost";
    /**
     * Default radius for the SIGNCART EXT sign
     */
    public static final String DEFAULT_RADIUS = "default-radius";
    
    /**
     * Line1 for a REGULAR SIGNCART sign
     */
    public static final String REGULAR_SIGNCART_LINE1 = "signcart.line1";
    /**
     * Line1 for a NO RIDER SIGNCART sign
     */
    public static final String NO_RIDER_LINE1 = "signcart.norider";
    /**
     * Line1 for a SIGNCART EXT sign
     */
    public static final String SIGNCART_EXT_LINE1 = "signcart.ext.line1";
    /**
     * Line 1 for a TELEPORTING SIGN
     */
    public static final String TELEPORT_SIGN_LINE1 = "signcart.teleport.line1";
    
    /**
     * Denotes how long the teleport sign takes to teleport.
     */
    public static final String TELEPORT_TIME = "signcart.teleport.time";
}

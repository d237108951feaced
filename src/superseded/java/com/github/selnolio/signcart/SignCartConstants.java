package com.github.selnolio.signcart;

/**
 * A set of constants involved with SignCart specifically.
 * 
 * 
 */
public class SignCartConstants {
	/**
	 * Allows somebody to actually use the sign cart
	 */
	public static final String USE_SIGNCART_PERMISSION = "signcart.use";
	
	/**
	 * Allows somebody to place a sign cart
	 */
	public static final String PLACE_SIGNCART_PERMISSION = "signcart.place";
	
	/**
	 * Allows somebody to place a sign cart extension sign.
	 */
	public static final String PLACE_SIGNCART_EXT_PERMISSION = "signcart.ext.place";
	
	/**
	 * Allows somebody to place a riderless sign
	 */
	public static final String PLACE_RIDERLESS_SIGNCART_PERMISSION = "signcart.riderless.place";
	
	/**
	 * Allows somebody to use a riderless sign
	 */
	public static final String USE_RIDERLESS_SIGNCART_PERMISSION = "signcart.useriderless";
	
	/**
	 * Allows somebody to edit a riderless sign
	 */
	public static final String EDIT_RIDERLESS_PERMISSION = "signcart.editriderless";
	
	/**
	 * Allows somebody to customize the items and/or mobs spawned when
	 * they activate the minecart
	 */
	public static final String EDIT_RIDERLESS_ITEMSPAWN = "signcart.editriderless.spawnitems";
	
	/**
	 * Allows somebody to use the command to set the price of sign cart
	 * rides and/or riderless rides
	 */
	public static final String SET_PRICE_PERMISSION = "signcart.setprice";
	
	/**
	 * Holds the permission node "signcart.setprice.noprice", a child of the set-price node.
	 */
	public static final String FREE_RIDE = "signcart.setprice.noprice";
	
	/**
	 * Allows somebody to use the command to set the location of a sign cart
	 * ride.
	 */
	public static final String SET_LOCATION_PERMISSION = "signcart.setlocation";
	
	/**
	 * Allows somebody to edit their extensions
	 */
	public static final String EDIT_EXTENSION = "signcart.editextension";
	
	/**
	 * Allows somebody to edit all extensions
	 */
	public static final String EDIT_EXTENSION_OTHER = "signcart.editextension.other";
	
	/**
	 * The default cost to use a cart without specifying a cost
	 */
	public static final String DEFAULT_COST = "default-cost";
	
	/**
	 * The default radius to use a cart without specifying a radius
	 */
	public static final String DEFAULT_RADIUS = "default-radius";
	
	/**
	 * The first line for any sign cart sign
	 */
	public static final String REGULAR_SIGNCART_LINE1 = "signcart.line1";
	
	/**
	 * The first line for any non-ridden sign cart sign
	 */
	public static final String NO_RIDER_LINE1 = "signcart.norider";
	
	/**
	 * The first line for any sign cart ext sign
	 */
	public static final String SIGNCART_EXT_LINE1 = "signcart.ext.line1";
}

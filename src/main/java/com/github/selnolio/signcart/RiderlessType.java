package com.github.selnolio.signcart;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Minecart;
import org.bukkit.entity.minecart.PoweredMinecart;
import org.bukkit.entity.minecart.StorageMinecart;
import org.bukkit.inventory.ItemStack;

/**
 * Enumerates the possible types for riderless minecarts. Used internally and
 * for configuration.
 * 
 */
public enum RiderlessType {
    /**
     * Represents an empty minecart, which has no contents.
     */
    EMPTY_MINECART("Minecart", "empty-minecart", EntityType.MINECART),
    /**
     * Represents a chest minecart.
     */
    CHEST_MINECART("ChestCart", "chest-minecart", EntityType.MINECART_CHEST),
    /**
     * Represents a furnace minecart.
     */
    FURNACE_MINECART("BurnCart", "furnace-minecart", EntityType.MINECART_FURNACE),
    /**
     * Represents a TNT minecart.
     */
    TNT_MINECART("TnTCart", "tnt-minecart", EntityType.MINECART_TNT),
    /**
     * Represents a mob-spawner minecart.
     */
    MOBSPAWNER_MINECART("MobCart", "mobspawner-minecart", EntityType.MINECART_MOB_SPAWNER),
    /**
     * Represents a hopper minecart.
     */
    HOPPER_MINECART("HopCart", "hopper-minecart", EntityType.MINECART_HOPPER);
    
    private String name;
    private String configName;
    private EntityType type;
    
    private RiderlessType(String displayName, String configKey, EntityType entityType) {
        name = displayName;
        configName = configKey;
        type = entityType;
    }
    
    /**
     * Spawn a riderless cart at the given location taking line 3 into account
     * @param loc - the location to spawn the cart
     * @param calledFrom - the location of the sign which triggered this spawn
     * @param line3 - line 3 of the sign
     * @return the rider wrapping the spawned cart
     */
    public SignCartRider spawn(Location loc, Location calledFrom, String line3) {
        // The entity type fixed per constant decides the cart class, so the casts below rely on
        // CHEST_MINECART spawning a StorageMinecart and FURNACE_MINECART a PoweredMinecart.
        Minecart cart = (Minecart)loc.getWorld().spawnEntity(loc, type);
        SignCartRider rider = new SignCartRider(cart);
        // Contents are parsed only when line 3 holds an "x" and the cart can carry something; an
        // empty minecart ignores line 3 entirely.
        if(line3.indexOf("x") >= 0 && this != EMPTY_MINECART) {
            // Format: (item[;])*
            // item: <itemid>[:<damageid>]x<amount>
            List<ItemStack> itemStacks = parseItemStacks(line3);
            for(ItemStack stk : itemStacks) {
                switch(this) {
                case CHEST_MINECART:
                    StorageMinecart storageCart = (StorageMinecart)cart;
                    storageCart.getInventory().addItem(stk);
                    break;
                case FURNACE_MINECART:
                    PoweredMinecart furnCart = (PoweredMinecart)cart;
                    // Only coal stacks are used for a furnace cart; other items on line 3 are
                    // dropped without notice.
                    if(stk.getType() == Material.COAL) {
                        Object handle = null;
                        try {
                            // The handle is looked up on the superclass of the runtime cart class,
                            // by name, so this works only on a server whose classes have that
                            // shape.
                            Class parent = furnCart.getClass().getSuperclass();
                            handle = parent.getMethod("getHandle").invoke(furnCart);
                            
                            // The fuel amount is 3600 per coal item, so a stack of 4 coal gives
                            // 14400.
                            Field fuelField = handle.getClass().getDeclaredField("c");
                            fuelField.setAccessible(true);
                            fuelField.setInt(handle, 3600 * stk.getAmount());
                            
                            // The two public fields are the push direction along X and Z: away from
                            // the triggering sign, towards the spawn location.
                            Field xField = handle.getClass().getField("a");
                            Field zField = handle.getClass().getField("b");
                        
                            xField.setDouble(handle, loc.getX() - calledFrom.getX());
                            zField.setDouble(handle, loc.getZ() - calledFrom.getZ());
                            
                            
                        } catch(Exception e) {
                            // Any reflection failure is reported with the class names involved and
                            // the cart is still returned, just without fuel.
                            System.err.println(furnCart.getClass().getCanonicalName());
                            if(handle != null)
                                System.err.println(handle.getClass().getCanonicalName());
                            e.printStackTrace();
                            Communications.sendMessage("craftbukkit-only");
                        }
                    }
                    break;
                default:
                    break;
                }
            }
        }
        
        
        return rider;
    }
    
    /**
     * Parse the item stacks according to the rules for line 3.
     * @param line - line 3
     * @return the item stacks
     * @see RiderlessType#spawn(Location, Location, String)
     */
    public static List<ItemStack> parseItemStacks(String line) {
        List<ItemStack> result = new ArrayList<ItemStack>();
        
        // Format: (item[;])*
        // item: <itemid>[:<damageid>]x<amount>
        
        String[] splitItems = line.split(";");
        
        // Each entry is parsed on its own, so one malformed entry is skipped while the rest still
        // load.
        for(String item : splitItems) {
            try {
                // <itemid>[:<damageid>]x<amount>
                String[] amAndId = item.split("x");
                String[] idAndDmg = amAndId[0].split(":");
                
                // A damage of 0 stays when no ":<damageid>" part is given.
                int id = -1; int dmg = 0; int amount = -1;
                // Parse id and optional damage
                if(idAndDmg.length == 2) {
                    id = Integer.valueOf(idAndDmg[0]);
                    dmg = Integer.valueOf(idAndDmg[1]);
                } else {
                    id = Integer.valueOf(idAndDmg[0]);
                }
               
                // Only the text between the first and second "x" is read as the amount, so "5x3x9"
                // yields 3.
                amount = Integer.valueOf(amAndId[1]);
                ItemStack stack = new ItemStack(id, amount);
                stack.setDurability((short)dmg);
                result.add(stack);
            } catch(NumberFormatException | ArrayIndexOutOfBoundsException e) {
                // If any of the items fail, skip
            }
        }
        
        
        return result;
    }
    
    @Override
    public String toString() {
        return name;
    }
    
    /**
     * Get the riderless type which matches the first line of input.
     * @param line - first line of the sign
     * @return riderless, or null if it is not a valid type.
     */
    public static RiderlessType get(String line) {
        for(RiderlessType rt : RiderlessType.values()) {
            // The first type whose name prefixes the line wins, matched case-insensitively, so
            // declaration order matters when one name starts with another.
            if(line.toLowerCase().startsWith(rt.toString().toLowerCase())) {
                return rt;
            }
        }
        
        
        return null;
    }

    /**
     * Update the names according to the config
     * @param configuration - configuration
     */
    public static void updateNames(FileConfiguration configuration) {
        for(RiderlessType type : RiderlessType.values()) {
            // A missing config key sets the name to whatever getString returns for it, which
            // toString and get then use.
            type.name = configuration.getString(SignCartConstants.RIDERLESS_CART_PREFIX + ".names." + type.configName);
        }
    }
    
    
    
}

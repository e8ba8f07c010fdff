// Stand-in for Paper's API, written from the plugin's calls, not from Paper's source.
package org.bukkit.enchantments;

import java.util.Locale;
import java.util.Set;
import java.util.function.Predicate;

import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.inventory.ItemStack;

/** The vanilla enchantments; each names the items it fits and its exclusive groups. */
public final class Enchantment implements Keyed {
    /**
     * Which items fit is judged from material-name suffixes and lists fixed in this stub, while
     * Paper reads each enchantment's supported items from item tags in the data-driven enchantment
     * registry.
     */
    private static final Predicate<Material> HEAD = ends("_HELMET");
    private static final Predicate<Material> FEET = ends("_BOOTS");
    private static final Predicate<Material> ARMOR = ends("_HELMET", "_CHESTPLATE", "_LEGGINGS", "_BOOTS");
    private static final Predicate<Material> SWORD = ends("_SWORD");
    private static final Predicate<Material> WEAPON = ends("_SWORD", "_AXE");
    private static final Predicate<Material> MACE = is(Material.MACE);
    private static final Predicate<Material> MINING = ends("_PICKAXE", "_AXE", "_SHOVEL", "_HOE");
    private static final Predicate<Material> BOW = is(Material.BOW);
    private static final Predicate<Material> CROSSBOW = is(Material.CROSSBOW);
    private static final Predicate<Material> TRIDENT = is(Material.TRIDENT);
    private static final Predicate<Material> FISHING = is(Material.FISHING_ROD);
    private static final Predicate<Material> DURABLE = ARMOR.or(MINING).or(SWORD).or(BOW).or(CROSSBOW).or(TRIDENT)
            .or(MACE).or(FISHING).or(is(Material.SHEARS, Material.FLINT_AND_STEEL, Material.SHIELD, Material.ELYTRA));

    public static final Enchantment PROTECTION = new Enchantment("protection", 4, ARMOR, "protection");
    public static final Enchantment FIRE_PROTECTION = new Enchantment("fire_protection", 4, ARMOR, "protection");
    public static final Enchantment FEATHER_FALLING = new Enchantment("feather_falling", 4, FEET);
    public static final Enchantment BLAST_PROTECTION = new Enchantment("blast_protection", 4, ARMOR, "protection");
    public static final Enchantment PROJECTILE_PROTECTION = new Enchantment("projectile_protection", 4, ARMOR, "protection");
    public static final Enchantment RESPIRATION = new Enchantment("respiration", 3, HEAD);
    public static final Enchantment AQUA_AFFINITY = new Enchantment("aqua_affinity", 1, HEAD);
    public static final Enchantment THORNS = new Enchantment("thorns", 3, ARMOR);
    public static final Enchantment DEPTH_STRIDER = new Enchantment("depth_strider", 3, FEET, "walker");
    public static final Enchantment FROST_WALKER = new Enchantment("frost_walker", 2, FEET, "walker");
    public static final Enchantment BINDING_CURSE = new Enchantment("binding_curse", 1, ARMOR.or(is(Material.ELYTRA)));
    public static final Enchantment SOUL_SPEED = new Enchantment("soul_speed", 3, FEET);
    public static final Enchantment SWIFT_SNEAK = new Enchantment("swift_sneak", 3, ends("_LEGGINGS"));
    public static final Enchantment SHARPNESS = new Enchantment("sharpness", 5, WEAPON, "damage");
    public static final Enchantment SMITE = new Enchantment("smite", 5, WEAPON.or(MACE), "damage");
    public static final Enchantment BANE_OF_ARTHROPODS = new Enchantment("bane_of_arthropods", 5, WEAPON.or(MACE), "damage");
    public static final Enchantment KNOCKBACK = new Enchantment("knockback", 2, SWORD);
    public static final Enchantment FIRE_ASPECT = new Enchantment("fire_aspect", 2, SWORD.or(MACE));
    public static final Enchantment LOOTING = new Enchantment("looting", 3, SWORD);
    public static final Enchantment SWEEPING_EDGE = new Enchantment("sweeping_edge", 3, SWORD);
    public static final Enchantment EFFICIENCY = new Enchantment("efficiency", 5, MINING.or(is(Material.SHEARS)));
    public static final Enchantment SILK_TOUCH = new Enchantment("silk_touch", 1, MINING, "drops");
    public static final Enchantment UNBREAKING = new Enchantment("unbreaking", 3, DURABLE);
    public static final Enchantment FORTUNE = new Enchantment("fortune", 3, MINING, "drops");
    public static final Enchantment POWER = new Enchantment("power", 5, BOW);
    public static final Enchantment PUNCH = new Enchantment("punch", 2, BOW);
    public static final Enchantment FLAME = new Enchantment("flame", 1, BOW);
    public static final Enchantment INFINITY = new Enchantment("infinity", 1, BOW, "infinity");
    public static final Enchantment LUCK_OF_THE_SEA = new Enchantment("luck_of_the_sea", 3, FISHING);
    public static final Enchantment LURE = new Enchantment("lure", 3, FISHING);
    public static final Enchantment LOYALTY = new Enchantment("loyalty", 3, TRIDENT, "loyalty");
    public static final Enchantment IMPALING = new Enchantment("impaling", 5, TRIDENT);
    public static final Enchantment RIPTIDE = new Enchantment("riptide", 3, TRIDENT, "loyalty", "channeling");
    public static final Enchantment CHANNELING = new Enchantment("channeling", 1, TRIDENT, "channeling");
    public static final Enchantment MULTISHOT = new Enchantment("multishot", 1, CROSSBOW, "piercing");
    public static final Enchantment QUICK_CHARGE = new Enchantment("quick_charge", 3, CROSSBOW);
    public static final Enchantment PIERCING = new Enchantment("piercing", 4, CROSSBOW, "piercing");
    public static final Enchantment DENSITY = new Enchantment("density", 5, MACE, "damage");
    public static final Enchantment BREACH = new Enchantment("breach", 4, MACE, "damage");
    public static final Enchantment WIND_BURST = new Enchantment("wind_burst", 3, MACE);
    public static final Enchantment MENDING = new Enchantment("mending", 1, DURABLE, "infinity");
    public static final Enchantment VANISHING_CURSE = new Enchantment("vanishing_curse", 1,
            DURABLE.or(is(Material.COMPASS, Material.RECOVERY_COMPASS, Material.PLAYER_HEAD)));

    private final NamespacedKey key;
    private final int maxLevel;
    private final Predicate<Material> fits;
    private final Set<String> exclusiveGroups;

    private Enchantment(String key, int maxLevel, Predicate<Material> fits, String... exclusiveGroups) {
        this.key = NamespacedKey.minecraft(key);
        this.maxLevel = maxLevel;
        this.fits = fits;
        this.exclusiveGroups = Set.of(exclusiveGroups);
    }

    /** Looks an enchantment up by its key name in capitals, e.g. SHARPNESS. */
    public static Enchantment getByName(String name) {
        NamespacedKey key = name == null ? null : NamespacedKey.fromString(name.toLowerCase(Locale.ROOT));
        return key == null ? null : Registry.ENCHANTMENT.get(key);
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public int getStartLevel() {
        return 1;
    }

    /**
     * Conflicts come only from the group names given to each constant above; Paper checks the
     * exclusive-set tag of each registered enchantment instead.
     */
    public boolean conflictsWith(Enchantment other) {
        if (other == this) return true;
        for (String group : exclusiveGroups) {
            if (other.exclusiveGroups.contains(group)) return true;
        }
        return false;
    }

    public boolean canEnchantItem(ItemStack item) {
        return item != null && fits.test(item.getType());
    }

    /**
     * A suffix match on the enum name stands in for Paper's item tags, so any material whose name
     * ends this way fits, whatever its tag membership.
     */
    private static Predicate<Material> ends(String... suffixes) {
        return material -> {
            for (String suffix : suffixes) {
                if (material.name().endsWith(suffix)) return true;
            }
            return false;
        };
    }

    private static Predicate<Material> is(Material... materials) {
        Set<Material> set = Set.of(materials);
        return set::contains;
    }
}

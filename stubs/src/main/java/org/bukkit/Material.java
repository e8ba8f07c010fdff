// Stand-in for Paper's API, written from the plugin's calls, not from Paper's source.
package org.bukkit;

import java.util.Locale;

import org.bukkit.inventory.EquipmentSlot;

/** The materials the plugin names plus ordinary ones; traits: a air, b block, e edible, i item. */
public enum Material implements Keyed {
    AIR(0, "abi"),
    CAVE_AIR(0, "ab"),
    VOID_AIR(0, "ab"),
    STONE("bi"),
    GRANITE("bi"),
    DIORITE("bi"),
    ANDESITE("bi"),
    DEEPSLATE("bi"),
    CALCITE("bi"),
    TUFF("bi"),
    BASALT("bi"),
    NETHERRACK("bi"),
    GRASS_BLOCK("bi"),
    DIRT("bi"),
    COBBLESTONE("bi"),
    SAND("bi"),
    GRAVEL("bi"),
    OBSIDIAN("bi"),
    GLASS("bi"),
    PACKED_ICE("bi"),
    OAK_LOG("bi"),
    SPRUCE_LOG("bi"),
    BIRCH_LOG("bi"),
    JUNGLE_LOG("bi"),
    ACACIA_LOG("bi"),
    DARK_OAK_LOG("bi"),
    MANGROVE_LOG("bi"),
    CHERRY_LOG("bi"),
    OAK_WOOD("bi"),
    OAK_PLANKS("bi"),
    OAK_LEAVES("bi"),
    COAL_ORE("bi"),
    DEEPSLATE_COAL_ORE("bi"),
    IRON_ORE("bi"),
    DEEPSLATE_IRON_ORE("bi"),
    COPPER_ORE("bi"),
    DEEPSLATE_COPPER_ORE("bi"),
    GOLD_ORE("bi"),
    DEEPSLATE_GOLD_ORE("bi"),
    REDSTONE_ORE("bi"),
    DEEPSLATE_REDSTONE_ORE("bi"),
    EMERALD_ORE("bi"),
    DEEPSLATE_EMERALD_ORE("bi"),
    LAPIS_ORE("bi"),
    DEEPSLATE_LAPIS_ORE("bi"),
    DIAMOND_ORE("bi"),
    DEEPSLATE_DIAMOND_ORE("bi"),
    NETHER_GOLD_ORE("bi"),
    NETHER_QUARTZ_ORE("bi"),
    ANCIENT_DEBRIS("bi"),
    IRON_BLOCK("bi"),
    GOLD_BLOCK("bi"),
    DIAMOND_BLOCK("bi"),
    EMERALD_BLOCK("bi"),
    CRAFTING_TABLE("bi"),
    CRAFTER("bi"),
    FURNACE("bi"),
    CHEST("bi"),
    ENDER_CHEST("bi"),
    BARREL("bi"),
    HOPPER("bi"),
    ANVIL("bi"),
    ENCHANTING_TABLE("bi"),
    SMITHING_TABLE("bi"),
    TNT("bi"),
    TARGET("bi"),
    LIGHTNING_ROD("bi"),
    SPAWNER("bi"),
    RESPAWN_ANCHOR("bi"),
    DRAGON_EGG("bi"),
    BARRIER("bi"),
    GRAY_STAINED_GLASS_PANE("bi"),
    REDSTONE_TORCH("bi"),
    COMPARATOR("bi"),
    TRIPWIRE_HOOK("bi"),
    PLAYER_HEAD("bi"),
    OAK_DOOR("bi"),
    COAL,
    RAW_IRON,
    IRON_INGOT,
    COPPER_INGOT,
    GOLD_INGOT,
    GOLD_NUGGET,
    REDSTONE,
    EMERALD,
    LAPIS_LAZULI,
    DIAMOND,
    QUARTZ,
    NETHERITE_INGOT,
    AMETHYST_SHARD,
    GLOWSTONE_DUST,
    NETHER_STAR,
    HEART_OF_THE_SEA,
    SLIME_BALL,
    BONE,
    STICK,
    PAPER,
    BOOK,
    GRAY_DYE,
    LIME_DYE,
    NAME_TAG,
    LEAD,
    CLOCK,
    COMPASS,
    RECOVERY_COMPASS,
    ITEM_FRAME,
    PAINTING,
    ARROW,
    SPECTRAL_ARROW,
    WIND_CHARGE,
    WOLF_SPAWN_EGG,
    WRITABLE_BOOK(1),
    ENCHANTED_BOOK(1),
    POTION(1),
    SPYGLASS(1),
    CHEST_MINECART(1),
    BUNDLE(1),
    WOODEN_SWORD(1),
    WOODEN_PICKAXE(1),
    WOODEN_AXE(1),
    WOODEN_SHOVEL(1),
    WOODEN_HOE(1),
    STONE_SWORD(1),
    STONE_PICKAXE(1),
    STONE_AXE(1),
    STONE_SHOVEL(1),
    STONE_HOE(1),
    IRON_SWORD(1),
    IRON_PICKAXE(1),
    IRON_AXE(1),
    IRON_SHOVEL(1),
    IRON_HOE(1),
    GOLDEN_SWORD(1),
    GOLDEN_PICKAXE(1),
    GOLDEN_AXE(1),
    GOLDEN_SHOVEL(1),
    GOLDEN_HOE(1),
    DIAMOND_SWORD(1),
    DIAMOND_PICKAXE(1),
    DIAMOND_AXE(1),
    DIAMOND_SHOVEL(1),
    DIAMOND_HOE(1),
    NETHERITE_SWORD(1),
    NETHERITE_PICKAXE(1),
    NETHERITE_AXE(1),
    NETHERITE_SHOVEL(1),
    NETHERITE_HOE(1),
    SHEARS(1),
    FISHING_ROD(1),
    FLINT_AND_STEEL(1),
    BOW(1),
    CROSSBOW(1),
    TRIDENT(1),
    MACE(1),
    SHIELD(1),
    ELYTRA(1),
    LEATHER_HELMET(1),
    LEATHER_CHESTPLATE(1),
    LEATHER_LEGGINGS(1),
    LEATHER_BOOTS(1),
    CHAINMAIL_HELMET(1),
    CHAINMAIL_CHESTPLATE(1),
    CHAINMAIL_LEGGINGS(1),
    CHAINMAIL_BOOTS(1),
    IRON_HELMET(1),
    IRON_CHESTPLATE(1),
    IRON_LEGGINGS(1),
    IRON_BOOTS(1),
    GOLDEN_HELMET(1),
    GOLDEN_CHESTPLATE(1),
    GOLDEN_LEGGINGS(1),
    GOLDEN_BOOTS(1),
    DIAMOND_HELMET(1),
    DIAMOND_CHESTPLATE(1),
    DIAMOND_LEGGINGS(1),
    DIAMOND_BOOTS(1),
    NETHERITE_HELMET(1),
    NETHERITE_CHESTPLATE(1),
    NETHERITE_LEGGINGS(1),
    NETHERITE_BOOTS(1),
    TURTLE_HELMET(1),
    APPLE("ei"),
    GOLDEN_APPLE("ei"),
    ENCHANTED_GOLDEN_APPLE("ei"),
    BREAD("ei"),
    COOKED_BEEF("ei"),
    COOKED_PORKCHOP("ei"),
    COOKED_CHICKEN("ei"),
    BAKED_POTATO("ei"),
    CARROT("ei"),
    GOLDEN_CARROT("ei"),
    MELON_SLICE("ei"),
    COOKIE("ei");

    private final int maxStackSize;
    private final String traits;

    Material() {
        this(64, "i");
    }

    Material(int maxStackSize) {
        this(maxStackSize, "i");
    }

    Material(String traits) {
        this(64, traits);
    }

    Material(int maxStackSize, String traits) {
        this.maxStackSize = maxStackSize;
        this.traits = traits;
    }

    public static Material matchMaterial(String name) {
        // A null name gives null in this stub, while Bukkit rejects it with
        // IllegalArgumentException.
        if (name == null) return null;
        // Surrounding spaces are trimmed first, which Bukkit does not do, so " stone " matches
        // STONE here but matches nothing in Bukkit.
        String normalized = name.trim().toUpperCase(Locale.ROOT);
        // The prefix is tested after upper-casing, so MINECRAFT:STONE also matches here. Bukkit
        // strips only a lower-case minecraft: prefix, before upper-casing.
        if (normalized.startsWith("MINECRAFT:")) normalized = normalized.substring("MINECRAFT:".length());
        // Hyphens become underscores here, so oak-log gives OAK_LOG. Bukkit deletes hyphens as
        // non-word characters and finds no match.
        normalized = normalized.replaceAll("[\\s-]+", "_").replaceAll("\\W", "");
        for (Material material : values()) {
            if (material.name().equals(normalized)) return material;
        }
        return null;
    }

    public boolean isAir() {
        return traits.indexOf('a') >= 0;
    }

    public boolean isBlock() {
        return traits.indexOf('b') >= 0;
    }

    public boolean isItem() {
        return traits.indexOf('i') >= 0;
    }

    public boolean isEdible() {
        return traits.indexOf('e') >= 0;
    }

    public boolean isLegacy() {
        return name().startsWith("LEGACY_");
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    public EquipmentSlot getEquipmentSlot() {
        String name = name();
        if (name.endsWith("_HELMET") || this == PLAYER_HEAD) return EquipmentSlot.HEAD;
        if (name.endsWith("_CHESTPLATE") || this == ELYTRA) return EquipmentSlot.CHEST;
        if (name.endsWith("_LEGGINGS")) return EquipmentSlot.LEGS;
        if (name.endsWith("_BOOTS")) return EquipmentSlot.FEET;
        return this == SHIELD ? EquipmentSlot.OFF_HAND : EquipmentSlot.HAND;
    }

    @Override
    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }
}

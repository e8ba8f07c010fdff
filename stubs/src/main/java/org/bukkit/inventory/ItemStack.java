// Stand-in for Paper's API, written from the plugin's calls, not from Paper's source.
package org.bukkit.inventory;

import io.papermc.paper.persistence.PersistentDataContainerView;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.inventory.meta.ArmorMeta;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.BundleMeta;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.persistence.PersistentDataContainer;

/** A stack of one material; its meta is made lazily for the material and only ever handed out as a copy. */
public class ItemStack implements Cloneable {
    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = Objects.requireNonNull(type, "type");
        this.amount = amount;
    }

    public static ItemStack of(Material type) {
        return of(type, 1);
    }

    public static ItemStack of(Material type, int amount) {
        if (!type.isItem()) throw new IllegalArgumentException(type + " is not an item");
        return new ItemStack(type, amount);
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    public boolean hasItemMeta() {
        return meta != null && !meta.equals(newMeta(type));
    }

    public ItemMeta getItemMeta() {
        return meta != null ? meta.clone() : newMeta(type);
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        // Accepts any meta and returns true; Bukkit returns false for meta that does not fit the
        // material.
        meta = itemMeta == null ? null : itemMeta.clone();
        return true;
    }

    public PersistentDataContainerView getPersistentDataContainer() {
        return meta == null ? new PersistentDataContainer() : new PersistentDataContainer(meta.getPersistentDataContainer());
    }

    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && Objects.equals(getItemMeta(), other.getItemMeta());
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = meta == null ? null : meta.clone();
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemStack that && amount == that.amount && isSimilar(that);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, getItemMeta());
    }

    private static ItemMeta newMeta(Material type) {
        if (type.isAir()) return null;
        // Only SPAWNER gets block-state meta and only POTION potion meta here; Paper also gives
        // these to chests, shulker boxes, splash and lingering potions and tipped arrows, and
        // gives skulls and books their own meta, which fall back to ItemMeta here.
        if (type == Material.SPAWNER) return new BlockStateMeta(new CreatureSpawner());
        if (type == Material.BUNDLE) return new BundleMeta();
        if (type == Material.ENCHANTED_BOOK) return new EnchantmentStorageMeta();
        if (type == Material.POTION) return new PotionMeta();
        String name = type.name();
        if (name.startsWith("LEATHER_")) return new LeatherArmorMeta();
        boolean armor = name.endsWith("_HELMET") || name.endsWith("_CHESTPLATE")
                || name.endsWith("_LEGGINGS") || name.endsWith("_BOOTS");
        return armor ? new ArmorMeta() : new ItemMeta();
    }
}

/*
 * Immutable editing state for an item reward in an admin menu. It holds the crate it belongs to,
 * an optional reward id, a page number and the item definition being built. Each with* method
 * applies one change and returns a new draft through copy and withItem, so callers must keep the
 * returned value. A material change lowers the amount to that material's maximum, drops
 * enchantments the caller's predicate rejects and clears trims on anything that is not armor. Trim
 * edits fill in a default partner value, so a trim pattern and a trim material are set or cleared
 * together.
 */
package com.quavaren.admin.item;

import com.quavaren.rewards.ItemRewardDefinition;
import com.quavaren.rewards.ItemRewardEnchantment;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.function.Predicate;

public record AdminItemRewardDraft(String crateId, Optional<String> rewardId, int returnPage, ItemRewardDefinition item) {
    /**
     * An empty rewardId is accepted, but a present one must not be blank. A returnPage of 0 is
     * allowed.
     */
    public AdminItemRewardDraft {
        if (crateId == null || crateId.isBlank()) {
            throw new IllegalArgumentException("crateId cannot be blank");
        }
        rewardId = Objects.requireNonNull(rewardId, "rewardId");
        rewardId.ifPresent(id -> {
            if (id.isBlank()) throw new IllegalArgumentException("rewardId cannot be blank");
        });
        if (returnPage < 0) throw new IllegalArgumentException("returnPage cannot be negative");
        Objects.requireNonNull(item, "item");
    }

    /**
     * The starting item is a single STONE with no name, lore, enchantments, trim, flags or custom
     * model data.
     */
    public static AdminItemRewardDraft blank(String crateId, int returnPage) {
        return new AdminItemRewardDraft(crateId, Optional.empty(), returnPage, new ItemRewardDefinition(
                "STONE", 1, Optional.empty(), List.of(), List.of(), Optional.empty(), Optional.empty(),
                Set.of(), OptionalInt.empty()));
    }

    public AdminItemRewardDraft withMaterial(String material) {
        return withMaterial(material, key -> true);
    }

    /**
     * Lore, item flags and custom model data carry over unchanged. The existing trim is kept only
     * when the new material is armor, as judged by supportsTrim.
     */
    public AdminItemRewardDraft withMaterial(String material, Predicate<String> compatibleEnchantment) {
        Objects.requireNonNull(compatibleEnchantment, "compatibleEnchantment");
        boolean armor = supportsTrim(material);
        // This only ever lowers the amount. For example, 32 STONE changed to DIAMOND_SWORD becomes
        // 1, and changing back to STONE leaves it at 1.
        int amount = Math.min(item.amount(), portableMaximum(material));
        List<ItemRewardEnchantment> compatibleEnchantments = item.enchantments().stream()
                .filter(enchantment -> compatibleEnchantment.test(enchantment.key())).toList();
        // The display name is kept only while the material stays the same.
        Optional<String> displayName = item.material().equals(material) ? item.displayNameJson() : Optional.empty();
        return withItem(new ItemRewardDefinition(
                material, amount, displayName, item.loreJson(), compatibleEnchantments,
                armor ? item.trimPattern() : Optional.empty(),
                armor ? item.trimMaterial() : Optional.empty(), item.itemFlags(), item.customModelData()));
    }

    /**
     * The amount is clamped to the range 1 to the material's maximum. For example, 0 becomes 1,
     * 100 on STONE becomes 64, and 5 on BOW becomes 1.
     */
    public AdminItemRewardDraft withAmount(int amount) {
        int bounded = Math.max(1, Math.min(portableMaximum(item.material()), amount));
        return withItem(copy(bounded, item.enchantments(), item.trimPattern(), item.trimMaterial()));
    }

    public AdminItemRewardDraft withEnchantment(String key, int level) {
        return withEnchantment(key, level, candidate -> true);
    }

    public AdminItemRewardDraft withEnchantment(
            String key, int level, Predicate<String> compatibleEnchantment) {
        Objects.requireNonNull(compatibleEnchantment, "compatibleEnchantment");
        // When the predicate rejects the key, this same instance comes back unchanged. The level
        // is not range-checked here.
        if (!compatibleEnchantment.test(key)) {
            return this;
        }
        ArrayList<ItemRewardEnchantment> changed = new ArrayList<>(item.enchantments());
        // Any existing entry with this key is removed first, so adding sharpness again at a new
        // level replaces the old entry instead of keeping two.
        changed.removeIf(e -> e.key().equals(key));
        changed.add(new ItemRewardEnchantment(key, level));
        // Sorting by key keeps the list order stable regardless of the order in which enchantments
        // were added.
        changed.sort(Comparator.comparing(ItemRewardEnchantment::key));
        return withItem(copy(item.amount(), changed, item.trimPattern(), item.trimMaterial()));
    }

    /**
     * An absent key still yields a new draft with equal content.
     */
    public AdminItemRewardDraft withoutEnchantment(String key) {
        return withItem(copy(item.amount(), item.enchantments().stream()
                .filter(e -> !e.key().equals(key)).toList(), item.trimPattern(), item.trimMaterial()));
    }

    public AdminItemRewardDraft withTrimPattern(Optional<String> pattern) {
        if (!supportsTrim()) return this;
        // Choosing a pattern keeps the current trim material, or uses minecraft:quartz if there is
        // none. Clearing the pattern also clears the material.
        Optional<String> material = pattern.isPresent()
                ? item.trimMaterial().or(() -> Optional.of("minecraft:quartz")) : Optional.empty();
        return withItem(copy(item.amount(), item.enchantments(), pattern, material));
    }

    /**
     * On armor, minecraft:sentry becomes the pattern when none is set yet. On other materials the
     * same draft is returned.
     */
    public AdminItemRewardDraft withTrimMaterial(String material) {
        if (!supportsTrim()) return this;
        return withItem(copy(item.amount(), item.enchantments(),
                item.trimPattern().or(() -> Optional.of("minecraft:sentry")), Optional.of(material)));
    }

    public boolean supportsTrim() {
        return supportsTrim(item.material());
    }

    /**
     * Matching is by name suffix only, so any material ending in _HELMET, _CHESTPLATE, _LEGGINGS
     * or _BOOTS counts, such as IRON_BOOTS.
     */
    private static boolean supportsTrim(String material) {
        return material.endsWith("_HELMET") || material.endsWith("_CHESTPLATE")
                || material.endsWith("_LEGGINGS") || material.endsWith("_BOOTS");
    }

    /**
     * Returns 1 for trim-capable armor, for names with the listed tool suffixes and for the named
     * single items. Every other material gets 64.
     */
    private static int portableMaximum(String material) {
        return supportsTrim(material) || material.endsWith("_SWORD") || material.endsWith("_PICKAXE")
                || material.endsWith("_AXE") || material.endsWith("_SHOVEL") || material.endsWith("_HOE")
                || material.equals("BOW") || material.equals("CROSSBOW") || material.equals("TRIDENT")
                || material.equals("MACE") || material.equals("SHIELD") || material.equals("ELYTRA")
                || material.equals("FISHING_ROD") || material.equals("SHEARS")
                || material.equals("FLINT_AND_STEEL") ? 1 : 64;
    }

    /**
     * Material, display name, lore, flags and custom model data are always taken from the current
     * item. Only the amount, enchantments and trim parts vary.
     */
    private ItemRewardDefinition copy(
            int amount, List<ItemRewardEnchantment> enchantments, Optional<String> pattern, Optional<String> material) {
        return new ItemRewardDefinition(item.material(), amount, item.displayNameJson(), item.loreJson(),
                enchantments, pattern, material, item.itemFlags(), item.customModelData());
    }

    /**
     * The crate id, reward id and return page pass through unchanged, and the record constructor
     * checks them again.
     */
    private AdminItemRewardDraft withItem(ItemRewardDefinition replacement) {
        return new AdminItemRewardDraft(crateId, rewardId, returnPage, replacement);
    }
}

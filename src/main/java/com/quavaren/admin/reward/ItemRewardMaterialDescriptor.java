/*
 * Records one item material: its exact name, native maximum stack size, whether it accepts armor
 * trims, and the enchantments that apply to it. The compact constructor enforces the uppercase
 * name format and the stack range 1 to 64, and it stores an immutable copy of the enchantment list
 * with no repeated keys. enchantment() looks up a descriptor by exact key with a linear scan.
 */
package com.quavaren.admin.reward;

import com.quavaren.rewards.ItemRewardValidationException;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/** Metadata for one item material and its applicable enchantments. */
public record ItemRewardMaterialDescriptor(String material,
                                           int nativeMaxStack,
                                           boolean supportsArmorTrim,
                                           List<ItemRewardEnchantmentDescriptor> enchantments) {
    /**
     * For example, DIAMOND_SWORD matches, while diamond_sword or 1X does not.
     */
    private static final String MATERIAL_PATTERN = "[A-Z][A-Z0-9_]*";

    /** Copies the applicable enchantment descriptors and rejects duplicates or impossible stacks. */
    public ItemRewardMaterialDescriptor {
        Objects.requireNonNull(material, "material");
        if (!material.matches(MATERIAL_PATTERN)) {
            throw new ItemRewardValidationException("Material must use its exact uppercase codec name: " + material);
        }
        if (nativeMaxStack < 1 || nativeMaxStack > 64) {
            throw new ItemRewardValidationException("Native maximum stack must be from 1 through 64");
        }
        // List.copyOf rejects null elements and returns an immutable list, which the record then
        // stores in place of the caller's list.
        enchantments = List.copyOf(Objects.requireNonNull(enchantments, "enchantments"));
        // This map serves only to detect repeated keys and is discarded afterwards.
        LinkedHashMap<String, ItemRewardEnchantmentDescriptor> byKey = new LinkedHashMap<>();
        for (ItemRewardEnchantmentDescriptor enchantment : enchantments) {
            Objects.requireNonNull(enchantment, "enchantment");
            if (byKey.putIfAbsent(enchantment.key(), enchantment) != null) {
                throw new ItemRewardValidationException("Material repeats enchantment descriptor: " + enchantment.key());
            }
        }
    }

    /** Descriptor for an exact canonical enchantment key when applicable. */
    public Optional<ItemRewardEnchantmentDescriptor> enchantment(String exactKey) {
        Objects.requireNonNull(exactKey, "exactKey");
        // Because keys are unique, the first match is the only match; an empty Optional means the
        // enchantment does not apply to this material.
        return enchantments.stream().filter(value -> value.key().equals(exactKey)).findFirst();
    }
}

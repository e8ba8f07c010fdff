/*
 * Edits reward item drafts against the catalog, returning either a new definition or the input
 * instance when nothing changes. revalidateHeldImport is the central check: known material, amount
 * within the native stack, applicable, unique and in-range enchantments with no conflicting pair,
 * and a complete, allowlisted trim on a trim-capable material. Every edit method except
 * changeMaterial revalidates its input first and builds its result through validatedCopy, which
 * revalidates again, so those edits go only from a valid state to a valid state. changeMaterial
 * instead accepts enchantments and trims that do not fit the new material, drops them, and reports
 * what it dropped in MaterialChange.
 */
package com.quavaren.admin.reward;

import com.quavaren.rewards.ItemRewardDefinition;
import com.quavaren.rewards.ItemRewardEnchantment;
import com.quavaren.rewards.ItemRewardValidationException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/** Planner for finite draft items under native limits and descriptor compatibility. */
public final class ItemRewardDraftPlanner {
    private final ItemRewardCatalog catalog;

    /** Creates a planner over an immutable catalog. */
    public ItemRewardDraftPlanner(ItemRewardCatalog catalog) {
        this.catalog = Objects.requireNonNull(catalog, "catalog");
    }

    /** Validates an item against the catalog and returns it unchanged. */
    public ItemRewardDefinition revalidateHeldImport(ItemRewardDefinition definition) {
        Objects.requireNonNull(definition, "definition");
        // Throws a validation exception for a material the catalog does not know, before any other
        // check.
        ItemRewardMaterialDescriptor material = requireMaterial(definition.material());
        if (definition.amount() > material.nativeMaxStack()) {
            throw invalid("Item amount exceeds the material's native maximum stack");
        }
        HashSet<String> seen = new HashSet<>();
        ArrayList<ItemRewardEnchantmentDescriptor> present = new ArrayList<>();
        // The checks run per enchantment in this order: applicable to the material, not repeated,
        // level in native range, then no conflict with any enchantment accepted earlier. Each pair
        // is compared once.
        for (ItemRewardEnchantment enchantment : definition.enchantments()) {
            ItemRewardEnchantmentDescriptor descriptor = material.enchantment(enchantment.key())
                    .orElseThrow(() -> invalid("Enchantment is not applicable to material: " + enchantment.key()));
            if (!seen.add(enchantment.key())) {
                throw invalid("Item repeats enchantment: " + enchantment.key());
            }
            if (!isNativeLevel(descriptor, enchantment.level())) {
                throw invalid("Enchantment level is outside native bounds: " + enchantment.key());
            }
            for (ItemRewardEnchantmentDescriptor existing : present) {
                if (conflicts(descriptor, existing)) {
                    throw invalid("Item has conflicting enchantments: " + existing.key() + " and " + descriptor.key());
                }
            }
            present.add(descriptor);
        }
        boolean hasPattern = definition.trimPattern().isPresent();
        boolean hasMaterial = definition.trimMaterial().isPresent();
        // A trim must be all or nothing; exactly one half present fails.
        if (hasPattern != hasMaterial) {
            throw invalid("Armor trim pattern and material must be supplied together");
        }
        if (hasPattern) {
            if (!material.supportsArmorTrim()) {
                throw invalid("Material does not support armor trims");
            }
            // orElseThrow cannot fail here because hasPattern, and therefore hasMaterial, is true.
            if (!catalog.trimPatternKeys().contains(definition.trimPattern().orElseThrow())) {
                throw invalid("Unknown armor trim pattern");
            }
            if (!catalog.trimMaterialKeys().contains(definition.trimMaterial().orElseThrow())) {
                throw invalid("Unknown armor trim material");
            }
        }
        return definition;
    }

    /** Replaces the exact material, clamps its amount, and removes incompatible enchantments, reporting their keys. */
    public MaterialChange changeMaterial(ItemRewardDefinition definition, String exactMaterial) {
        Objects.requireNonNull(definition, "definition");
        ItemRewardMaterialDescriptor material = requireMaterial(exactMaterial);
        ArrayList<ItemRewardEnchantment> retained = new ArrayList<>();
        ArrayList<ItemRewardEnchantmentDescriptor> retainedDescriptors = new ArrayList<>();
        ArrayList<String> removedKeys = new ArrayList<>();
        for (ItemRewardEnchantment enchantment : definition.enchantments()) {
            Optional<ItemRewardEnchantmentDescriptor> candidate = material.enchantment(enchantment.key());
            if (candidate.isEmpty() || !isNativeLevel(candidate.orElseThrow(), enchantment.level())
                    || conflictsWithAny(candidate.orElseThrow(), retainedDescriptors)) {
                removedKeys.add(enchantment.key());
                continue;
            }
            retained.add(enchantment);
            retainedDescriptors.add(candidate.orElseThrow());
        }
        // The trim survives only if the new material supports trims and both halves are present
        // and allowlisted.
        boolean preserveTrim = material.supportsArmorTrim()
                && definition.trimPattern().isPresent()
                && definition.trimMaterial().isPresent()
                && catalog.trimPatternKeys().contains(definition.trimPattern().orElseThrow())
                && catalog.trimMaterialKeys().contains(definition.trimMaterial().orElseThrow());
        // Reports a cleared trim whenever either half was present but not preserved.
        boolean trimCleared = (definition.trimPattern().isPresent() || definition.trimMaterial().isPresent())
                && !preserveTrim;
        ItemRewardDefinition changed = new ItemRewardDefinition(
                material.material(),
                Math.min(definition.amount(), material.nativeMaxStack()),
                definition.displayNameJson(),
                definition.loreJson(),
                retained,
                preserveTrim ? definition.trimPattern() : Optional.empty(),
                preserveTrim ? definition.trimMaterial() : Optional.empty(),
                definition.itemFlags(),
                definition.customModelData());
        // Final check of the rebuilt definition; it throws rather than return a change that fails
        // the central rules.
        revalidateHeldImport(changed);
        return new MaterialChange(changed, removedKeys, trimCleared);
    }

    /** Moves the finite amount by -1 or +1, using the material's native upper bound. */
    public ItemRewardDefinition adjustAmount(ItemRewardDefinition definition, int direction) {
        revalidateHeldImport(definition);
        requireDirection(direction);
        ItemRewardMaterialDescriptor material = requireMaterial(definition.material());
        // Clamps to the range from 1 to the native maximum. For example, 64 with a maximum of 64
        // and +1 stays 64, and 1 with -1 stays 1; both return the input instance.
        int amount = Math.max(1, Math.min(material.nativeMaxStack(), definition.amount() + direction));
        if (amount == definition.amount()) {
            return definition;
        }
        return validatedCopy(definition, amount, definition.enchantments(), definition.trimPattern(), definition.trimMaterial());
    }

    /** Adds, decrements, increments, or removes one enchantment within its native bounds. */
    public ItemRewardDefinition adjustEnchantment(ItemRewardDefinition definition, String exactKey, int direction) {
        revalidateHeldImport(definition);
        requireDirection(direction);
        ItemRewardMaterialDescriptor material = requireMaterial(definition.material());
        // The key must apply to the current material even when the item lacks it, otherwise a
        // validation exception is thrown.
        ItemRewardEnchantmentDescriptor descriptor = material.enchantment(exactKey)
                .orElseThrow(() -> invalid("Enchantment is not applicable to material: " + exactKey));
        // A mutable copy, so the input definition's list is never changed.
        ArrayList<ItemRewardEnchantment> enchantments = new ArrayList<>(definition.enchantments());
        int index = indexOf(enchantments, exactKey);
        if (index < 0) {
            // Decrementing an absent enchantment is a no-op.
            if (direction < 0) {
                return definition;
            }
            for (ItemRewardEnchantment existing : enchantments) {
                // This lookup cannot fail because the revalidation at the start proved every
                // present key applicable.
                ItemRewardEnchantmentDescriptor existingDescriptor = material.enchantment(existing.key()).orElseThrow();
                if (conflicts(descriptor, existingDescriptor)) {
                    throw invalid("Cannot add a conflicting enchantment: " + exactKey);
                }
            }
            // A newly added enchantment starts at its native start level.
            enchantments.add(new ItemRewardEnchantment(exactKey, descriptor.startLevel()));
        } else {
            ItemRewardEnchantment existing = enchantments.get(index);
            if (direction > 0) {
                // With start 1 and max 5, level 5 and +1 returns the input unchanged, and level 1
                // and -1 removes the enchantment.
                if (existing.level() == descriptor.maxLevel()) {
                    return definition;
                }
                enchantments.set(index, new ItemRewardEnchantment(exactKey, existing.level() + 1));
            } else if (existing.level() == descriptor.startLevel()) {
                enchantments.remove(index);
            } else {
                enchantments.set(index, new ItemRewardEnchantment(exactKey, existing.level() - 1));
            }
        }
        return validatedCopy(definition, definition.amount(), enchantments, definition.trimPattern(), definition.trimMaterial());
    }

    /** Removes one exact enchantment when it is present. */
    public ItemRewardDefinition removeEnchantment(ItemRewardDefinition definition, String exactKey) {
        revalidateHeldImport(definition);
        ItemRewardMaterialDescriptor material = requireMaterial(definition.material());
        // The lookup result is discarded; it only rejects keys that do not apply to the material,
        // even when they are absent from the item.
        material.enchantment(exactKey)
                .orElseThrow(() -> invalid("Enchantment is not applicable to material: " + exactKey));
        int index = indexOf(definition.enchantments(), exactKey);
        if (index < 0) {
            return definition;
        }
        ArrayList<ItemRewardEnchantment> enchantments = new ArrayList<>(definition.enchantments());
        enchantments.remove(index);
        return validatedCopy(definition, definition.amount(), enchantments, definition.trimPattern(), definition.trimMaterial());
    }

    /** Sets an allowlisted trim on a trim-capable material. */
    public ItemRewardDefinition setTrim(ItemRewardDefinition definition, String exactPattern, String exactMaterial) {
        revalidateHeldImport(definition);
        ItemRewardMaterialDescriptor material = requireMaterial(definition.material());
        if (!material.supportsArmorTrim()) {
            throw invalid("Material does not support armor trims");
        }
        if (!catalog.trimPatternKeys().contains(exactPattern)) {
            throw invalid("Unknown armor trim pattern: " + exactPattern);
        }
        if (!catalog.trimMaterialKeys().contains(exactMaterial)) {
            throw invalid("Unknown armor trim material: " + exactMaterial);
        }
        // Any existing trim is replaced by the new pair.
        return validatedCopy(definition, definition.amount(), definition.enchantments(), Optional.of(exactPattern), Optional.of(exactMaterial));
    }

    /** Removes a complete trim pair. */
    public ItemRewardDefinition clearTrim(ItemRewardDefinition definition) {
        revalidateHeldImport(definition);
        // Checking the pattern alone is enough because revalidation guarantees both halves are
        // present or both are absent.
        if (definition.trimPattern().isEmpty()) {
            return definition;
        }
        return validatedCopy(definition, definition.amount(), definition.enchantments(), Optional.empty(), Optional.empty());
    }

    /**
     * Carries over the material, name, lore, flags and model data from the source and revalidates
     * the new definition before returning it.
     */
    private ItemRewardDefinition validatedCopy(ItemRewardDefinition source,
                                               int amount,
                                               List<ItemRewardEnchantment> enchantments,
                                               Optional<String> trimPattern,
                                               Optional<String> trimMaterial) {
        return revalidateHeldImport(new ItemRewardDefinition(
                source.material(),
                amount,
                source.displayNameJson(),
                source.loreJson(),
                enchantments,
                trimPattern,
                trimMaterial,
                source.itemFlags(),
                source.customModelData()));
    }

    private ItemRewardMaterialDescriptor requireMaterial(String exactMaterial) {
        return catalog.material(exactMaterial).orElseThrow(() -> invalid("Unknown item reward material: " + exactMaterial));
    }

    private static boolean conflictsWithAny(ItemRewardEnchantmentDescriptor candidate,
                                            List<ItemRewardEnchantmentDescriptor> retained) {
        return retained.stream().anyMatch(existing -> conflicts(candidate, existing));
    }

    private static boolean conflicts(ItemRewardEnchantmentDescriptor first, ItemRewardEnchantmentDescriptor second) {
        // Either side listing the other counts as a conflict.
        return first.conflictKeys().contains(second.key()) || second.conflictKeys().contains(first.key());
    }

    private static boolean isNativeLevel(ItemRewardEnchantmentDescriptor descriptor, int level) {
        return level >= descriptor.startLevel() && level <= descriptor.maxLevel();
    }

    /**
     * Returns the index of the first exact, case-sensitive key match, or -1 if the key is absent.
     */
    private static int indexOf(List<ItemRewardEnchantment> enchantments, String exactKey) {
        for (int index = 0; index < enchantments.size(); index++) {
            if (enchantments.get(index).key().equals(exactKey)) {
                return index;
            }
        }
        return -1;
    }

    private static void requireDirection(int direction) {
        // Only unit steps are accepted; for example, 2 or 0 is rejected.
        if (direction != -1 && direction != 1) {
            throw invalid("Direction must be exactly -1 or +1");
        }
    }

    /**
     * Returns rather than throws, so callers can write throw invalid(...) and use it inside
     * orElseThrow suppliers.
     */
    private static ItemRewardValidationException invalid(String message) {
        return new ItemRewardValidationException(message);
    }

    /** Result of an explicit material replacement. */
    public record MaterialChange(ItemRewardDefinition definition,
                                 List<String> removedEnchantmentKeys,
                                 boolean trimCleared) {
        /** Copies and validates the removed-key list. */
        public MaterialChange {
            Objects.requireNonNull(definition, "definition");
            // Rejects a null list and stores a copy.
            removedEnchantmentKeys = List.copyOf(Objects.requireNonNull(removedEnchantmentKeys, "removedEnchantmentKeys"));
        }
    }
}

/*
 * Builds an immutable catalog of item material descriptors and two allowlists of armor-trim keys,
 * and rejects inconsistent input when it is constructed. The constructor walks the materials once.
 * It indexes them by exact name and indexes their enchantments by key across all materials, then
 * checks that every conflict reference resolves and is mutual. Trim keys go through the same
 * canonical-key rule as enchantment keys and must be unique. After construction the accessors
 * return the stored unmodifiable views, and material lookup is an exact, case-sensitive map get.
 */
package com.quavaren.admin.reward;

import com.quavaren.rewards.ItemRewardValidationException;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

/** Immutable descriptor catalog with consistent global enchantment descriptors. */
public final class ItemRewardCatalog {
    private final List<ItemRewardMaterialDescriptor> materials;
    private final Set<String> trimPatternKeys;
    private final Set<String> trimMaterialKeys;
    private final Map<String, ItemRewardMaterialDescriptor> materialsByName;

    /** Validates and copies a catalog. */
    public ItemRewardCatalog(Collection<ItemRewardMaterialDescriptor> materials,
                             Collection<String> trimPatternKeys,
                             Collection<String> trimMaterialKeys) {
        Objects.requireNonNull(materials, "materials");
        // The list is copied before indexing, so the stored list and the index are built from the
        // same snapshot.
        this.materials = List.copyOf(materials);
        LinkedHashMap<String, ItemRewardMaterialDescriptor> materialIndex = new LinkedHashMap<>();
        // This index spans every material, so one key can appear on several materials only if the
        // descriptors are equal. For example, a key on two materials must have the same start
        // level, max level and conflict set there.
        LinkedHashMap<String, ItemRewardEnchantmentDescriptor> enchantmentIndex = new LinkedHashMap<>();
        for (ItemRewardMaterialDescriptor material : this.materials) {
            Objects.requireNonNull(material, "material");
            if (materialIndex.putIfAbsent(material.material(), material) != null) {
                throw new ItemRewardValidationException("Catalog repeats material descriptor: " + material.material());
            }
            for (ItemRewardEnchantmentDescriptor enchantment : material.enchantments()) {
                ItemRewardEnchantmentDescriptor existing = enchantmentIndex.putIfAbsent(enchantment.key(), enchantment);
                // Record equality compares the conflict sets by content, so the same conflicts
                // listed in a different order still count as consistent.
                if (existing != null && !existing.equals(enchantment)) {
                    throw new ItemRewardValidationException("Catalog has inconsistent descriptors for enchantment: " + enchantment.key());
                }
            }
        }
        // Conflicts are checked only after all materials are indexed, because a conflict may name
        // an enchantment that only another material carries.
        validateConflicts(enchantmentIndex);
        this.trimPatternKeys = immutableCanonicalKeys(trimPatternKeys, "trim pattern");
        this.trimMaterialKeys = immutableCanonicalKeys(trimMaterialKeys, "trim material");
        // The local index is wrapped rather than copied; no other reference to it escapes the
        // constructor.
        this.materialsByName = Collections.unmodifiableMap(materialIndex);
    }

    /** @return immutable material descriptors */
    public List<ItemRewardMaterialDescriptor> materials() {
        return materials;
    }

    /** @return accepted trim pattern keys */
    public Set<String> trimPatternKeys() {
        return trimPatternKeys;
    }

    /** @return accepted trim material keys */
    public Set<String> trimMaterialKeys() {
        return trimMaterialKeys;
    }

    /** @return exact case-sensitive material descriptor when present */
    public Optional<ItemRewardMaterialDescriptor> material(String exactMaterial) {
        Objects.requireNonNull(exactMaterial, "exactMaterial");
        return Optional.ofNullable(materialsByName.get(exactMaterial));
    }

    /**
     * Each conflict key must name an indexed enchantment that lists the first key back. For
     * example, A listing {B} while B lists nothing fails as asymmetric, and A listing an unindexed
     * key fails as unknown.
     */
    private static void validateConflicts(Map<String, ItemRewardEnchantmentDescriptor> enchantmentsByKey) {
        for (ItemRewardEnchantmentDescriptor enchantment : enchantmentsByKey.values()) {
            for (String conflictKey : enchantment.conflictKeys()) {
                ItemRewardEnchantmentDescriptor conflict = enchantmentsByKey.get(conflictKey);
                if (conflict == null) {
                    throw new ItemRewardValidationException("Unknown enchantment conflict reference: " + conflictKey);
                }
                if (!conflict.conflictKeys().contains(enchantment.key())) {
                    throw new ItemRewardValidationException("Asymmetric enchantment conflict: "
                            + enchantment.key() + " and " + conflictKey);
                }
            }
        }
    }

    /**
     * Keeps keys in input order. A null collection or null key throws NullPointerException, a
     * non-canonical key throws from the shared key rule, and a repeated key throws a validation
     * exception.
     */
    private static Set<String> immutableCanonicalKeys(Collection<String> source, String field) {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        for (String key : Objects.requireNonNull(source, field + "Keys")) {
            Objects.requireNonNull(key, field + " key");
            ItemRewardEnchantmentDescriptor.requireCanonicalKey(key, field + " key");
            if (!result.add(key)) {
                throw new ItemRewardValidationException("Catalog repeats " + field + " key: " + key);
            }
        }
        return Collections.unmodifiableSet(result);
    }
}

/*
 * Creates each persistent-data NamespacedKey this code reads, all under one namespace taken from
 * either a plugin or a namespace string. Both public constructors pass a key factory to the
 * private constructor, which builds the individual keys and groups them into booster keys, an
 * ordered legacy list and a set of all known keys. Each instance is immutable once built.
 */
package com.quavaren.customitems.runtime;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import org.bukkit.NamespacedKey;
import org.bukkit.plugin.Plugin;

final class QuavaRenItemKeys {
    /**
     * Key names kept as package constants; the other key names are literals in the private
     * constructor.
     */
    static final String CUSTOM_MANIFEST = "custom-item-manifest";
    static final String ORE_TYPES = "ore-types";

    private final NamespacedKey customManifest;
    private final NamespacedKey expiry;
    private final NamespacedKey toolId;
    private final NamespacedKey abilityId;
    private final NamespacedKey abilityVersion;
    private final NamespacedKey abilityLevel;
    private final NamespacedKey legacyToolType;
    private final NamespacedKey oreTypes;
    private final Set<NamespacedKey> boosterKeys;
    private final List<LegacyKey> legacyKeys;
    private final Set<NamespacedKey> knownKeys;
    private final String namespace;

    QuavaRenItemKeys(final Plugin plugin) {
        this(key -> new NamespacedKey(Objects.requireNonNull(plugin, "plugin"), key));
    }

    /** Builds the keys from a namespace string instead of a plugin. */
    QuavaRenItemKeys(final String namespace) {
        this(key -> new NamespacedKey(Objects.requireNonNull(namespace, "namespace"), key));
    }

    /**
     * The factory function decides the namespace, so every key built here shares it.
     */
    private QuavaRenItemKeys(final Function<String, NamespacedKey> keys) {
        this.customManifest = keys.apply(CUSTOM_MANIFEST);
        this.expiry = keys.apply("expire-time");
        this.toolId = keys.apply("tool-id");
        this.abilityId = keys.apply("ability-id");
        this.abilityVersion = keys.apply("ability-version");
        this.abilityLevel = keys.apply("ability-level");
        this.legacyToolType = keys.apply("tool-type");
        this.oreTypes = keys.apply(ORE_TYPES);
        // Set.of throws on duplicates, so the four booster names must stay distinct.
        this.boosterKeys = Set.of(
                keys.apply("fang-booster-id"),
                keys.apply("fang-booster-version"),
                keys.apply("fang-booster-multiplier"),
                keys.apply("fang-booster-duration-seconds")
        );
        // Each entry pairs a key with the name and value type that QuavaRenItemFacts.LegacyFact
        // expects, STRING matching String and INTEGER matching Integer.
        this.legacyKeys = List.of(
                new LegacyKey(toolId, "tool-id", LegacyType.STRING),
                new LegacyKey(abilityId, "ability-id", LegacyType.STRING),
                new LegacyKey(abilityVersion, "ability-version", LegacyType.INTEGER),
                new LegacyKey(abilityLevel, "ability-level", LegacyType.INTEGER),
                new LegacyKey(legacyToolType, "tool-type", LegacyType.STRING)
        );
        final LinkedHashSet<NamespacedKey> all = new LinkedHashSet<>();
        all.add(customManifest);
        all.add(expiry);
        legacyKeys.forEach(key -> all.add(key.key()));
        all.add(oreTypes);
        all.addAll(boosterKeys);
        // Twelve keys in total: manifest, expiry, five legacy, ore types and four booster.
        // Set.copyOf gives an unmodifiable set with unspecified iteration order, so the insertion
        // order above is not kept.
        this.knownKeys = Set.copyOf(all);
        // Read from the manifest key; because one factory built every key, it is the namespace of
        // all of them.
        this.namespace = customManifest.getNamespace();
    }

    NamespacedKey customManifest() { return customManifest; }
    NamespacedKey expiry() { return expiry; }
    NamespacedKey toolId() { return toolId; }
    NamespacedKey oreTypes() { return oreTypes; }
    Set<NamespacedKey> boosterKeys() { return boosterKeys; }
    List<LegacyKey> legacyKeys() { return legacyKeys; }
    Set<NamespacedKey> knownKeys() { return knownKeys; }
    String namespace() { return namespace; }

    enum LegacyType { STRING, INTEGER }

    record LegacyKey(NamespacedKey key, String stableName, LegacyType type) {
        LegacyKey {
            Objects.requireNonNull(key, "key");
            Objects.requireNonNull(stableName, "stableName");
            Objects.requireNonNull(type, "type");
        }
    }
}

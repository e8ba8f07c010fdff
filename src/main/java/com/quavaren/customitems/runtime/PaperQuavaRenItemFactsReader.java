/*
 * Gathers what one item stack's persistent data container and physical stack reveal, for later
 * classification. read takes one snapshot of the container's keys and hands it to per-field
 * readers for the manifest, expiry, legacy tags and ore types. Each of these reports absent, wrong
 * type, read failure or a value, and booster and unknown-key markers come from the same snapshot.
 * Physical facts are read only when a manifest or legacy key is present. Inside the field readers,
 * runtime exceptions and linkage errors become read-failure facts.
 */
package com.quavaren.customitems.runtime;

import io.papermc.paper.persistence.PersistentDataContainerView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.ToIntFunction;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

/**
 * Reads the Wolf-Loot persistent-data and physical stack facts of one
 * item without modifying it.
 */
final class PaperQuavaRenItemFactsReader implements QuavaRenItemFactsReader {

    /**
     * Supplies the namespace and the manifest, expiry, ore-type, booster, legacy and known keys
     * that every check compares against.
     */
    private final QuavaRenItemKeys keys;

    /**
     * Gives a material's native maximum stack size; by default this is Material.getMaxStackSize,
     * and the second constructor can replace it.
     */
    private final ToIntFunction<Material> nativeMaxStacks;

    PaperQuavaRenItemFactsReader(final QuavaRenItemKeys keys) {
        this(keys, PaperQuavaRenItemFactsReader::paperNativeMaxStack);
    }

    PaperQuavaRenItemFactsReader(
        final QuavaRenItemKeys keys,
        final ToIntFunction<Material> nativeMaxStacks
    ) {
        this.keys = Objects.requireNonNull(keys, "keys");
        this.nativeMaxStacks = Objects.requireNonNull(
            nativeMaxStacks,
            "nativeMaxStacks"
        );
    }

    @Override
    public QuavaRenItemFacts read(final ItemStack item) {
        Objects.requireNonNull(item, "item");
        // A null container view or key set throws here, outside the per-field catches, so read
        // itself fails.
        final PersistentDataContainerView pdc = Objects.requireNonNull(
            item.getPersistentDataContainer(),
            "item PDC view"
        );
        // Every later check uses this one key snapshot; Set.copyOf throws on a null key.
        final Set<NamespacedKey> observed =
            Set.copyOf(Objects.requireNonNull(pdc.getKeys(), "PDC keys"));

        final CustomItemIdentityFacts.ManifestFact manifest =
            readManifest(pdc, observed);
        final CustomItemIdentityFacts.ExpiryFact expiry =
            readExpiry(pdc, observed);
        final QuavaRenItemFacts.LegacyFact legacy =
            readLegacy(pdc, observed);
        final QuavaRenItemFacts.OreTypesFact oreTypes =
            readOreTypes(pdc, observed);
        // Present if any booster key appears in the snapshot.
        final CustomItemIdentityFacts.MarkerFact booster = marker(
            keys.boosterKeys().stream().anyMatch(observed::contains)
        );
        // Set when the item holds a key in this plugin's namespace that is not among the known
        // keys; keys of other namespaces are ignored.
        final CustomItemIdentityFacts.MarkerFact unknown = marker(
            observed.stream().anyMatch(key ->
                key.getNamespace().equals(keys.namespace())
                    && !keys.knownKeys().contains(key)
            )
        );
        // Without a manifest or legacy key the stack is not inspected, and physical is reported as
        // a read failure.
        final boolean identityObserved = observed.contains(keys.customManifest())
            || keys.legacyKeys().stream()
                .anyMatch(key -> observed.contains(key.key()));
        final CustomItemIdentityFacts.PhysicalFact physical =
            identityObserved
                ? readPhysical(item)
                : CustomItemIdentityFacts.PhysicalFact.readFailure();
        return new QuavaRenItemFacts(
            manifest,
            expiry,
            legacy,
            oreTypes,
            booster,
            unknown,
            physical
        );
    }

    /**
     * Returns absent when the key is missing from the snapshot, wrongType when the key exists but
     * not as a byte array, and readFailure when the get returns null or throws; otherwise it
     * returns the bytes.
     */
    private CustomItemIdentityFacts.ManifestFact readManifest(
        final PersistentDataContainerView pdc,
        final Set<NamespacedKey> observed
    ) {
        if (!observed.contains(keys.customManifest())) {
            return CustomItemIdentityFacts.ManifestFact.absent();
        }
        try {
            if (!pdc.has(keys.customManifest(), PersistentDataType.BYTE_ARRAY)) {
                return CustomItemIdentityFacts.ManifestFact.wrongType();
            }
            final byte[] value =
                pdc.get(keys.customManifest(), PersistentDataType.BYTE_ARRAY);
            return value == null
                ? CustomItemIdentityFacts.ManifestFact.readFailure()
                : CustomItemIdentityFacts.ManifestFact.bytes(value);
        } catch (final RuntimeException | LinkageError failure) {
            return CustomItemIdentityFacts.ManifestFact.readFailure();
        }
    }

    /**
     * Same four outcomes as readManifest, for a long-typed expiry value.
     */
    private CustomItemIdentityFacts.ExpiryFact readExpiry(
        final PersistentDataContainerView pdc,
        final Set<NamespacedKey> observed
    ) {
        if (!observed.contains(keys.expiry())) {
            return CustomItemIdentityFacts.ExpiryFact.absent();
        }
        try {
            if (!pdc.has(keys.expiry(), PersistentDataType.LONG)) {
                return CustomItemIdentityFacts.ExpiryFact.wrongType();
            }
            final Long value = pdc.get(keys.expiry(), PersistentDataType.LONG);
            return value == null
                ? CustomItemIdentityFacts.ExpiryFact.readFailure()
                : CustomItemIdentityFacts.ExpiryFact.exactLong(value);
        } catch (final RuntimeException | LinkageError failure) {
            return CustomItemIdentityFacts.ExpiryFact.readFailure();
        }
    }

    /**
     * Runs two passes over the legacy keys present in the snapshot, in the order keys.legacyKeys
     * lists them. The first pass only checks types, so any wrong type outranks any read failure:
     * one key of the wrong type plus another whose check throws yields wrongType. The second pass
     * reads values into a map keyed by stableName. It stops at the first null or exception as
     * readFailure, or at an over-long string as malformed.
     */
    private QuavaRenItemFacts.LegacyFact readLegacy(
        final PersistentDataContainerView pdc,
        final Set<NamespacedKey> observed
    ) {
        final List<QuavaRenItemKeys.LegacyKey> present = keys.legacyKeys()
            .stream()
            .filter(key -> observed.contains(key.key()))
            .toList();
        if (present.isEmpty()) {
            return QuavaRenItemFacts.LegacyFact.absent();
        }

        boolean wrongType = false;
        boolean readFailure = false;
        for (final QuavaRenItemKeys.LegacyKey key : present) {
            try {
                if (!hasExpectedType(pdc, key)) wrongType = true;
            } catch (final RuntimeException | LinkageError failure) {
                readFailure = true;
            }
        }
        if (wrongType) {
            return QuavaRenItemFacts.LegacyFact.wrongType();
        }
        if (readFailure) {
            return QuavaRenItemFacts.LegacyFact.readFailure();
        }

        final LinkedHashMap<String, Object> values = new LinkedHashMap<>();
        for (final QuavaRenItemKeys.LegacyKey key : present) {
            try {
                final Object value = readExpected(pdc, key);
                if (value == null) {
                    return QuavaRenItemFacts.LegacyFact.readFailure();
                }
                // Only strings are length-checked; integer values are stored as read.
                if (value instanceof String text
                        && text.length() > QuavaRenItemFacts.LegacyFact.MAX_STRING_LENGTH) {
                    return QuavaRenItemFacts.LegacyFact.malformed();
                }
                values.put(key.stableName(), value);
            } catch (final RuntimeException | LinkageError failure) {
                return QuavaRenItemFacts.LegacyFact.readFailure();
            }
        }
        return QuavaRenItemFacts.LegacyFact.observed(values);
    }

    /**
     * The switch expression covers both LegacyKey types with no default, so adding a type constant
     * stops this switch and the one in readExpected from compiling.
     */
    private boolean hasExpectedType(
        final PersistentDataContainerView pdc,
        final QuavaRenItemKeys.LegacyKey key
    ) {
        return switch (key.type()) {
            case STRING -> pdc.has(key.key(), PersistentDataType.STRING);
            case INTEGER -> pdc.has(key.key(), PersistentDataType.INTEGER);
        };
    }

    private Object readExpected(
        final PersistentDataContainerView pdc,
        final QuavaRenItemKeys.LegacyKey key
    ) {
        return switch (key.type()) {
            case STRING -> pdc.get(key.key(), PersistentDataType.STRING);
            case INTEGER -> pdc.get(key.key(), PersistentDataType.INTEGER);
        };
    }

    /**
     * Only confirms the value is stored as a string; the text itself is never read, so the fact
     * carries no content.
     */
    private QuavaRenItemFacts.OreTypesFact readOreTypes(
        final PersistentDataContainerView pdc,
        final Set<NamespacedKey> observed
    ) {
        if (!observed.contains(keys.oreTypes())) {
            return QuavaRenItemFacts.OreTypesFact.absent();
        }
        try {
            if (!pdc.has(keys.oreTypes(), PersistentDataType.STRING)) {
                return QuavaRenItemFacts.OreTypesFact.wrongType();
            }
            return QuavaRenItemFacts.OreTypesFact.string();
        } catch (final RuntimeException | LinkageError failure) {
            return QuavaRenItemFacts.OreTypesFact.readFailure();
        }
    }

    /**
     * Records the material name, the amount, the stack's own maximum stack size and the material's
     * native maximum, so a caller can compare the two; any throw gives readFailure.
     */
    private CustomItemIdentityFacts.PhysicalFact readPhysical(
        final ItemStack item
    ) {
        try {
            final Material material = Objects.requireNonNull(
                item.getType(),
                "item material"
            );
            final int amount = item.getAmount();
            final int actualMaxStack = item.getMaxStackSize();
            final int nativeMaxStack = nativeMaxStacks.applyAsInt(material);
            return CustomItemIdentityFacts.PhysicalFact.exact(
                material.name(),
                amount,
                actualMaxStack,
                nativeMaxStack
            );
        } catch (final RuntimeException | LinkageError failure) {
            return CustomItemIdentityFacts.PhysicalFact.readFailure();
        }
    }

    private static CustomItemIdentityFacts.MarkerFact marker(
        final boolean present
    ) {
        return present
            ? CustomItemIdentityFacts.MarkerFact.present()
            : CustomItemIdentityFacts.MarkerFact.absent();
    }

    private static int paperNativeMaxStack(final Material material) {
        return material.getMaxStackSize();
    }
}

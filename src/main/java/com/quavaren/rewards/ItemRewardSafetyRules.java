/*
 * Checks an item reward against resolved registry facts: each enchantment's identity, level range
 * and applicability, conflicts between enchantments, and the armor trim's identity. Callers build
 * EnchantmentFact and TrimFact values that pair each configured key with its resolved counterpart
 * and pass them in. Each check throws ItemRewardValidationException at the first violation and
 * returns normally otherwise. Custom model data is converted between an int and a component shape
 * holding a single float, and decode and encode share the same 2^24 bound, so a value encoded here
 * decodes back to itself.
 */
package com.quavaren.rewards;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;

final class ItemRewardSafetyRules {
    /**
     * The same 2^24 bound as in ItemRewardDefinition, written in hex.
     */
    private static final int MAX_V1_CUSTOM_MODEL_DATA = 0x0100_0000;

    private ItemRewardSafetyRules() {
    }

    /**
     * One pass validates each entry in turn, then a second pass compares every pair for conflicts;
     * an empty list passes both.
     */
    static void validateEnchantments(List<EnchantmentFact> enchantments) {
        Objects.requireNonNull(enchantments, "enchantments");
        HashSet<String> configuredKeys = new HashSet<>();
        HashSet<String> resolvedKeys = new HashSet<>();
        for (EnchantmentFact enchantment : enchantments) {
            Objects.requireNonNull(enchantment, "enchantment");
            // An empty resolved key fails before any other check on that entry.
            String resolvedKey = enchantment.resolvedKey()
                    .orElseThrow(() -> new ItemRewardValidationException(
                            "Unknown vanilla enchantment registry key"
                    ));
            // The configured key must be canonical and identical to the resolved key, so
            // "minecraft:sharpness" resolving to any other key throws.
            if (!isCanonicalVanillaKey(enchantment.configuredKey())
                    || !enchantment.configuredKey().equals(resolvedKey)) {
                throw new ItemRewardValidationException(
                        "Enchantment registry identity does not match its configured key"
                );
            }
            // A repeated configured key or a repeated resolved key throws on its second
            // occurrence.
            if (!configuredKeys.add(enchantment.configuredKey())
                    || !resolvedKeys.add(resolvedKey)) {
                throw new ItemRewardValidationException(
                        "Item reward repeats a resolved enchantment identity"
                );
            }
            // The level must lie within the entry's own start and maximum, and those bounds must
            // themselves be valid. For example, start 1, max 5 and level 6 throws, and start 1
            // with max 300 throws even at level 1.
            if (enchantment.startLevel() < 1
                    || enchantment.maximumLevel() < enchantment.startLevel()
                    || enchantment.maximumLevel() > 255
                    || enchantment.level() < enchantment.startLevel()
                    || enchantment.level() > enchantment.maximumLevel()) {
                throw new ItemRewardValidationException(
                        "Enchantment level is outside its live native range"
                );
            }
            if (!enchantment.applicable()) {
                throw new ItemRewardValidationException(
                        "Enchantment cannot natively apply to this item"
                );
            }
        }
        // Each unordered pair is checked in both directions, so a conflict listed by only one of
        // the two facts is enough to reject. With n entries this takes n(n-1)/2 comparisons.
        for (int firstIndex = 0; firstIndex < enchantments.size(); firstIndex++) {
            EnchantmentFact first = enchantments.get(firstIndex);
            for (int secondIndex = firstIndex + 1; secondIndex < enchantments.size(); secondIndex++) {
                EnchantmentFact second = enchantments.get(secondIndex);
                if (first.conflictsWith().contains(second.configuredKey())
                        || second.conflictsWith().contains(first.configuredKey())) {
                    throw new ItemRewardValidationException(
                            "Item reward contains conflicting enchantments"
                    );
                }
            }
        }
    }

    /**
     * With neither configured key present, no trim was requested, and then no resolved key may be
     * present either.
     */
    static void validateTrim(TrimFact trim) {
        Objects.requireNonNull(trim, "trim");
        boolean configured = trim.configuredPattern().isPresent() || trim.configuredMaterial().isPresent();
        if (!configured) {
            if (trim.resolvedPattern().isPresent() || trim.resolvedMaterial().isPresent()) {
                throw new ItemRewardValidationException(
                        "Unexpected resolved armor trim identity"
                );
            }
            return;
        }
        // Once either configured key is present, all four must be present; a half-configured or
        // unresolved trim is reported as an unknown key rather than as a pairing error.
        if (trim.configuredPattern().isEmpty()
                || trim.configuredMaterial().isEmpty()
                || trim.resolvedPattern().isEmpty()
                || trim.resolvedMaterial().isEmpty()) {
            throw new ItemRewardValidationException(
                    "Unknown armor trim registry key"
            );
        }
        // This check runs after the presence check, so a missing key on a non-armor item reports
        // the key problem first.
        if (!trim.armorMeta()) {
            throw new ItemRewardValidationException(
                    "Armor trim is configured on a non-armor item"
            );
        }
        // The orElseThrow calls cannot fail here, because presence was checked above; Optional
        // equality holds when both contain equal strings.
        if (!trim.configuredPattern().equals(trim.resolvedPattern())
                || !trim.configuredMaterial().equals(trim.resolvedMaterial())
                || !isCanonicalVanillaKey(trim.resolvedPattern().orElseThrow())
                || !isCanonicalVanillaKey(trim.resolvedMaterial().orElseThrow())) {
            throw new ItemRewardValidationException(
                    "Armor trim registry identity does not match its configured key"
            );
        }
    }

    /**
     * componentPresent and shape must agree: no component but a shape throws, and no component
     * with no shape yields an empty result.
     */
    static OptionalInt decodeCustomModelData(boolean componentPresent, CustomModelDataShape shape) {
        if (!componentPresent) {
            if (shape != null) {
                throw new ItemRewardValidationException(
                        "Absent custom model data cannot carry a component shape"
                );
            }
            return OptionalInt.empty();
        }
        // Only the single-float form is accepted: exactly one float and no flags, strings or
        // colors.
        if (shape == null
                || shape.floats().size() != 1
                || !shape.flags().isEmpty()
                || !shape.strings().isEmpty()
                || !shape.colors().isEmpty()) {
            throw new ItemRewardValidationException(
                    "Custom model data uses unsupported version-one component fields"
            );
        }
        Float encoded = shape.floats().getFirst();
        // For example, 42.0F decodes to 42; 42.5F fails the rint check, while -1.0F, NaN and
        // 33554432.0F fail the finiteness or range checks.
        if (encoded == null
                || !Float.isFinite(encoded)
                || encoded < 0.0F
                || encoded > MAX_V1_CUSTOM_MODEL_DATA
                || encoded != Math.rint(encoded)) {
            throw new ItemRewardValidationException(
                    "Custom model data must be one safe nonnegative integer float"
            );
        }
        int decoded = encoded.intValue();
        if (decoded != encoded) {
            throw new ItemRewardValidationException(
                    "Custom model data is not exactly representable in schema version one"
            );
        }
        return OptionalInt.of(decoded);
    }

    /**
     * The inverse of decodeCustomModelData: 42 becomes floats [42.0] with the other lists empty,
     * and that shape decodes back to 42. Above 2^24 a float can no longer hold every integer
     * exactly, so larger values are refused.
     */
    static CustomModelDataShape encodeCustomModelData(int value) {
        if (value < 0 || value > MAX_V1_CUSTOM_MODEL_DATA) {
            throw new ItemRewardValidationException(
                    "Custom model data exceeds the version-one safe integer bound"
            );
        }
        return new CustomModelDataShape(List.of((float) value), List.of(), List.of(), List.of());
    }

    /**
     * Null yields false instead of throwing, so callers can fold this test into their rejection
     * conditions.
     */
    private static boolean isCanonicalVanillaKey(String key) {
        return key != null
                && key.equals(key.toLowerCase(Locale.ROOT))
                && key.matches("minecraft:[a-z0-9._/-]+");
    }

    /**
     * The compact constructor only null-checks resolvedKey and freezes conflictsWith; keys and
     * levels are judged later by validateEnchantments.
     */
    record EnchantmentFact(
            String configuredKey,
            Optional<String> resolvedKey,
            int level,
            int startLevel,
            int maximumLevel,
            boolean applicable,
            Set<String> conflictsWith
    ) {
        EnchantmentFact {
            resolvedKey = Objects.requireNonNull(resolvedKey, "resolvedKey");
            conflictsWith = Set.copyOf(Objects.requireNonNull(conflictsWith, "conflictsWith"));
        }
    }

    /**
     * Only the four Optionals are null-checked here; whether their contents are present and match
     * is judged by validateTrim.
     */
    record TrimFact(
            Optional<String> configuredPattern,
            Optional<String> configuredMaterial,
            Optional<String> resolvedPattern,
            Optional<String> resolvedMaterial,
            boolean armorMeta
    ) {
        TrimFact {
            configuredPattern = Objects.requireNonNull(configuredPattern, "configuredPattern");
            configuredMaterial = Objects.requireNonNull(configuredMaterial, "configuredMaterial");
            resolvedPattern = Objects.requireNonNull(resolvedPattern, "resolvedPattern");
            resolvedMaterial = Objects.requireNonNull(resolvedMaterial, "resolvedMaterial");
        }
    }

    /**
     * The lists are copied, so a shape cannot change after it is built; colors is only ever tested
     * for emptiness.
     */
    record CustomModelDataShape(
            List<Float> floats,
            List<Boolean> flags,
            List<String> strings,
            List<?> colors
    ) {
        CustomModelDataShape {
            floats = List.copyOf(Objects.requireNonNull(floats, "floats"));
            flags = List.copyOf(Objects.requireNonNull(flags, "flags"));
            strings = List.copyOf(Objects.requireNonNull(strings, "strings"));
            colors = List.copyOf(Objects.requireNonNull(colors, "colors"));
        }
    }
}

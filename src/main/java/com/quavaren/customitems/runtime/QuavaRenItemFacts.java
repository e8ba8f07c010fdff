/*
 * Holds the facts read from one stack: manifest, expiry, legacy tags, ore types, booster and
 * unknown markers, and physical data. Legacy and ore-types facts use local kinds that keep more
 * detail than a plain marker. customFacts reduces them to CustomItemIdentityFacts markers, and
 * callers that need the finer kinds or the legacy tag values read them through the accessors. Each
 * kind except OBSERVED legacy maps to one shared instance, and an observed legacy fact validates
 * and copies its tags when it is created.
 */
package com.quavaren.customitems.runtime;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/** Immutable, detached observations read from one physical stack. */
final class QuavaRenItemFacts {
    private final CustomItemIdentityFacts.ManifestFact manifest;
    private final CustomItemIdentityFacts.ExpiryFact expiry;
    private final LegacyFact legacy;
    private final OreTypesFact oreTypes;
    private final CustomItemIdentityFacts.MarkerFact booster;
    private final CustomItemIdentityFacts.MarkerFact unknownQuavaRen;
    private final CustomItemIdentityFacts.PhysicalFact physical;

    /**
     * Every one of the seven facts is required; there is no null form, and the absent and failure
     * states are separate kinds instead.
     */
    QuavaRenItemFacts(
            final CustomItemIdentityFacts.ManifestFact manifest,
            final CustomItemIdentityFacts.ExpiryFact expiry,
            final LegacyFact legacy,
            final OreTypesFact oreTypes,
            final CustomItemIdentityFacts.MarkerFact booster,
            final CustomItemIdentityFacts.MarkerFact unknownQuavaRen,
            final CustomItemIdentityFacts.PhysicalFact physical
    ) {
        this.manifest = Objects.requireNonNull(manifest, "manifest");
        this.expiry = Objects.requireNonNull(expiry, "expiry");
        this.legacy = Objects.requireNonNull(legacy, "legacy");
        this.oreTypes = Objects.requireNonNull(oreTypes, "oreTypes");
        this.booster = Objects.requireNonNull(booster, "booster");
        this.unknownQuavaRen = Objects.requireNonNull(unknownQuavaRen, "unknownQuavaRen");
        this.physical = Objects.requireNonNull(physical, "physical");
    }

    /**
     * Builds a new CustomItemIdentityFacts on each call. It passes manifest, expiry, booster,
     * unknown and physical through unchanged and reduces legacy and ore types to markers. As a
     * result, WRONG_TYPE and MALFORMED both become present in that view.
     */
    CustomItemIdentityFacts customFacts() {
        return new CustomItemIdentityFacts(
                manifest,
                expiry,
                legacy.marker(),
                oreTypes.marker(),
                booster,
                unknownQuavaRen,
                physical
        );
    }

    CustomItemIdentityFacts.ExpiryFact expiry() {
        return expiry;
    }

    LegacyFact legacy() {
        return legacy;
    }

    OreTypesFact oreTypes() {
        return oreTypes;
    }

    CustomItemIdentityFacts.PhysicalFact physical() {
        return physical;
    }

    enum LegacyKind { ABSENT, OBSERVED, WRONG_TYPE, MALFORMED, READ_FAILURE }

    static final class LegacyFact {
        /**
         * Upper bound in chars for each observed legacy string value; for example, a tool-id of
         * 257 characters is rejected in observed.
         */
        static final int MAX_STRING_LENGTH = 256;
        /**
         * Every non-observed kind is a shared instance with an empty tag map, so tags are
         * non-empty only for OBSERVED.
         */
        private static final LegacyFact ABSENT =
                new LegacyFact(LegacyKind.ABSENT, Map.of());
        private static final LegacyFact WRONG_TYPE =
                new LegacyFact(LegacyKind.WRONG_TYPE, Map.of());
        private static final LegacyFact MALFORMED =
                new LegacyFact(LegacyKind.MALFORMED, Map.of());
        private static final LegacyFact READ_FAILURE =
                new LegacyFact(LegacyKind.READ_FAILURE, Map.of());
        /**
         * Lists the allowed legacy tag names and the exact value class for each; the names match
         * the stable names and types declared in QuavaRenItemKeys.
         */
        private static final Map<String, Class<?>> EXACT_TYPES =
                Map.of(
                        "tool-id", String.class,
                        "ability-id", String.class,
                        "ability-version", Integer.class,
                        "ability-level", Integer.class,
                        "tool-type", String.class
                );

        private final LegacyKind kind;
        private final Map<String, Object> tags;

        private LegacyFact(final LegacyKind kind, final Map<String, Object> tags) {
            this.kind = Objects.requireNonNull(kind, "kind");
            this.tags = tags;
        }

        static LegacyFact absent() { return ABSENT; }

        /**
         * Accepts any non-empty subset of the allowed tags. For example, {tool-id="x",
         * ability-level=3} passes. {ability-level=3L} throws because Long is not Integer, and an
         * unknown name or a null value also throws.
         */
        static LegacyFact observed(final Map<String, ?> exactTags) {
            Objects.requireNonNull(exactTags, "exactTags");
            if (exactTags.isEmpty()) {
                throw new IllegalArgumentException("An observed legacy fact cannot be empty");
            }
            // The copy detaches the fact from the caller's map and keeps its iteration order; it
            // is exposed only through the read-only view built below.
            final LinkedHashMap<String, Object> copy = new LinkedHashMap<>();
            exactTags.forEach((key, value) -> {
                final Class<?> exactType = EXACT_TYPES.get(key);
                // Because this compares the exact class, a value only passes as the listed class
                // itself; null is checked first so getClass never runs on it.
                if (exactType == null || value == null || value.getClass() != exactType) {
                    throw new IllegalArgumentException(
                            "Observed legacy facts require exact known scalar types"
                    );
                }
                if (value instanceof String text && text.length() > MAX_STRING_LENGTH) {
                    throw new IllegalArgumentException(
                            "Observed legacy string facts cannot exceed "
                                    + MAX_STRING_LENGTH
                                    + " characters"
                    );
                }
                copy.put(key, value);
            });
            return new LegacyFact(
                    LegacyKind.OBSERVED,
                    Collections.unmodifiableMap(copy)
            );
        }

        static LegacyFact wrongType() { return WRONG_TYPE; }
        static LegacyFact malformed() { return MALFORMED; }
        static LegacyFact readFailure() { return READ_FAILURE; }

        LegacyKind kind() { return kind; }
        Map<String, Object> tags() { return tags; }

        /**
         * Folds the five kinds into three markers: any tag that exists, whether well-formed or
         * not, counts as present, and only a failed read stays distinct.
         */
        private CustomItemIdentityFacts.MarkerFact marker() {
            return switch (kind) {
                case ABSENT -> CustomItemIdentityFacts.MarkerFact.absent();
                case OBSERVED, WRONG_TYPE, MALFORMED ->
                        CustomItemIdentityFacts.MarkerFact.present();
                case READ_FAILURE -> CustomItemIdentityFacts.MarkerFact.readFailure();
            };
        }
    }

    enum OreTypesKind { ABSENT, STRING, WRONG_TYPE, READ_FAILURE }

    /**
     * Holds only a kind; since the constructor is private, every instance is one of the four
     * shared constants.
     */
    static final class OreTypesFact {
        private static final OreTypesFact ABSENT =
                new OreTypesFact(OreTypesKind.ABSENT);
        private static final OreTypesFact STRING =
                new OreTypesFact(OreTypesKind.STRING);
        private static final OreTypesFact WRONG_TYPE =
                new OreTypesFact(OreTypesKind.WRONG_TYPE);
        private static final OreTypesFact READ_FAILURE =
                new OreTypesFact(OreTypesKind.READ_FAILURE);

        private final OreTypesKind kind;

        private OreTypesFact(final OreTypesKind kind) {
            this.kind = Objects.requireNonNull(kind, "kind");
        }

        static OreTypesFact absent() { return ABSENT; }
        static OreTypesFact string() { return STRING; }
        static OreTypesFact wrongType() { return WRONG_TYPE; }
        static OreTypesFact readFailure() { return READ_FAILURE; }

        OreTypesKind kind() { return kind; }

        private CustomItemIdentityFacts.MarkerFact marker() {
            return switch (kind) {
                case ABSENT -> CustomItemIdentityFacts.MarkerFact.absent();
                // A string value and a wrongly typed value both count as present, matching how
                // legacy WRONG_TYPE is folded.
                case STRING, WRONG_TYPE -> CustomItemIdentityFacts.MarkerFact.present();
                case READ_FAILURE -> CustomItemIdentityFacts.MarkerFact.readFailure();
            };
        }
    }
}

/*
 * Holds an immutable snapshot of what was found on one item: the manifest bytes, the expiry
 * timestamp, four presence-only markers, and the item's physical material and stack sizes. Each
 * fact has a kind that says either that a value was read or why none was, such as absent, wrong
 * type, oversized or read failure. Callers should branch on `kind()` before reading a value. The
 * manifest and expiry facts return an empty Optional for non-data kinds, and the physical fact
 * throws in that case. The outer class bundles one of each and rejects nulls, so a missing value
 * is always shown by a kind and never by null.
 */
package com.quavaren.customitems.runtime;

import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalLong;

final class CustomItemIdentityFacts {
    private final ManifestFact manifest;
    private final ExpiryFact expiry;
    private final MarkerFact legacyIdentity;
    private final MarkerFact oreTypes;
    private final MarkerFact boosterIdentity;
    private final MarkerFact unknownQuavaRenKeys;
    private final PhysicalFact physical;

    /**
     * Every fact is required, so even an item with nothing readable yields seven non-null facts
     * whose kinds record why.
     */
    CustomItemIdentityFacts(
            ManifestFact manifest,
            ExpiryFact expiry,
            MarkerFact legacyIdentity,
            MarkerFact oreTypes,
            MarkerFact boosterIdentity,
            MarkerFact unknownQuavaRenKeys,
            PhysicalFact physical) {
        this.manifest = Objects.requireNonNull(manifest, "manifest");
        this.expiry = Objects.requireNonNull(expiry, "expiry");
        this.legacyIdentity = Objects.requireNonNull(legacyIdentity, "legacyIdentity");
        this.oreTypes = Objects.requireNonNull(oreTypes, "oreTypes");
        this.boosterIdentity = Objects.requireNonNull(boosterIdentity, "boosterIdentity");
        this.unknownQuavaRenKeys = Objects.requireNonNull(unknownQuavaRenKeys, "unknownQuavaRenKeys");
        this.physical = Objects.requireNonNull(physical, "physical");
    }

    ManifestFact manifest() {
        return manifest;
    }

    ExpiryFact expiry() {
        return expiry;
    }

    MarkerFact legacyIdentity() {
        return legacyIdentity;
    }

    MarkerFact oreTypes() {
        return oreTypes;
    }

    MarkerFact boosterIdentity() {
        return boosterIdentity;
    }

    MarkerFact unknownQuavaRenKeys() {
        return unknownQuavaRenKeys;
    }

    PhysicalFact physical() {
        return physical;
    }

    /**
     * BYTES is the only manifest kind that carries data; the other kinds only explain why no bytes
     * are held.
     */
    enum ManifestKind {
        ABSENT,
        BYTES,
        OVERSIZED,
        WRONG_TYPE,
        READ_FAILURE
    }

    static final class ManifestFact {
        /**
         * Each kind without data shares one instance with null bytes, which `bytes()` turns into
         * an empty Optional.
         */
        private static final ManifestFact ABSENT = new ManifestFact(ManifestKind.ABSENT, null);
        private static final ManifestFact OVERSIZED = new ManifestFact(ManifestKind.OVERSIZED, null);
        private static final ManifestFact WRONG_TYPE = new ManifestFact(ManifestKind.WRONG_TYPE, null);
        private static final ManifestFact READ_FAILURE = new ManifestFact(ManifestKind.READ_FAILURE, null);

        private final ManifestKind kind;
        private final byte[] bytes;

        private ManifestFact(ManifestKind kind, byte[] bytes) {
            this.kind = Objects.requireNonNull(kind, "kind");
            this.bytes = bytes;
        }

        static ManifestFact absent() {
            return ABSENT;
        }

        /**
         * Size is checked before anything is stored. With MAX_BYTES at 4096, a 5000-byte array
         * becomes the shared OVERSIZED fact and its contents are dropped, while a 4096-byte array
         * becomes a BYTES fact holding a copy.
         */
        static ManifestFact bytes(byte[] claimed) {
            Objects.requireNonNull(claimed, "claimed");
            if (claimed.length > CustomItemManifestCodec.MAX_BYTES) {
                return OVERSIZED;
            }
            // The copy keeps later writes to the caller's array from changing this fact.
            return new ManifestFact(ManifestKind.BYTES, Arrays.copyOf(claimed, claimed.length));
        }

        static ManifestFact wrongType() {
            return WRONG_TYPE;
        }

        static ManifestFact readFailure() {
            return READ_FAILURE;
        }

        ManifestKind kind() {
            return kind;
        }

        /**
         * Each call returns a new copy, so a caller that edits the returned array cannot change
         * the stored bytes.
         */
        Optional<byte[]> bytes() {
            return bytes == null ? Optional.empty() : Optional.of(Arrays.copyOf(bytes, bytes.length));
        }
    }

    enum ExpiryKind {
        ABSENT,
        LONG,
        WRONG_TYPE,
        READ_FAILURE
    }

    static final class ExpiryFact {
        /**
         * The 0L here is a placeholder that `value()` never exposes, because it checks the kind
         * first.
         */
        private static final ExpiryFact ABSENT = new ExpiryFact(ExpiryKind.ABSENT, 0L);
        private static final ExpiryFact WRONG_TYPE = new ExpiryFact(ExpiryKind.WRONG_TYPE, 0L);
        private static final ExpiryFact READ_FAILURE = new ExpiryFact(ExpiryKind.READ_FAILURE, 0L);

        private final ExpiryKind kind;
        private final long value;

        private ExpiryFact(ExpiryKind kind, long value) {
            this.kind = Objects.requireNonNull(kind, "kind");
            this.value = value;
        }

        static ExpiryFact absent() {
            return ABSENT;
        }

        /**
         * Any long is accepted, including zero or a negative number; no range is checked here.
         */
        static ExpiryFact exactLong(long value) {
            return new ExpiryFact(ExpiryKind.LONG, value);
        }

        static ExpiryFact wrongType() {
            return WRONG_TYPE;
        }

        static ExpiryFact readFailure() {
            return READ_FAILURE;
        }

        ExpiryKind kind() {
            return kind;
        }

        OptionalLong value() {
            return kind == ExpiryKind.LONG ? OptionalLong.of(value) : OptionalLong.empty();
        }
    }

    enum MarkerKind {
        ABSENT,
        PRESENT,
        READ_FAILURE
    }

    /**
     * Records only whether a marker was there, not any value. The constructor is private, so the
     * three constants are the only instances.
     */
    static final class MarkerFact {
        private static final MarkerFact ABSENT = new MarkerFact(MarkerKind.ABSENT);
        private static final MarkerFact PRESENT = new MarkerFact(MarkerKind.PRESENT);
        private static final MarkerFact READ_FAILURE = new MarkerFact(MarkerKind.READ_FAILURE);

        private final MarkerKind kind;

        private MarkerFact(MarkerKind kind) {
            this.kind = Objects.requireNonNull(kind, "kind");
        }

        static MarkerFact absent() {
            return ABSENT;
        }

        static MarkerFact present() {
            return PRESENT;
        }

        static MarkerFact readFailure() {
            return READ_FAILURE;
        }

        MarkerKind kind() {
            return kind;
        }
    }

    enum PhysicalKind {
        EXACT,
        READ_FAILURE
    }

    static final class PhysicalFact {
        /**
         * A material name from 1 to 128 characters is accepted; `exact` rejects a null or empty
         * name and anything longer.
         */
        private static final int MAX_MATERIAL_LENGTH = 128;
        /**
         * The shared failure instance holds a null material and zero counts, and none of these can
         * be read because the accessors require EXACT.
         */
        private static final PhysicalFact READ_FAILURE = new PhysicalFact(
                PhysicalKind.READ_FAILURE,
                null,
                0,
                0,
                0);

        private final PhysicalKind kind;
        private final String material;
        private final int amount;
        private final int actualMaxStack;
        private final int nativeMaxStack;

        private PhysicalFact(
                PhysicalKind kind,
                String material,
                int amount,
                int actualMaxStack,
                int nativeMaxStack) {
            this.kind = Objects.requireNonNull(kind, "kind");
            this.material = material;
            this.amount = amount;
            this.actualMaxStack = actualMaxStack;
            this.nativeMaxStack = nativeMaxStack;
        }

        /**
         * Only the material is validated. The amount and both stack sizes are stored as given, so
         * a value such as 0 or -1 passes and is left for callers to judge.
         */
        static PhysicalFact exact(
                String material,
                int amount,
                int actualMaxStack,
                int nativeMaxStack) {
            if (material == null || material.isEmpty() || material.length() > MAX_MATERIAL_LENGTH) {
                throw new IllegalArgumentException("Physical material must contain 1-128 characters");
            }
            return new PhysicalFact(PhysicalKind.EXACT, material, amount, actualMaxStack, nativeMaxStack);
        }

        static PhysicalFact readFailure() {
            return READ_FAILURE;
        }

        PhysicalKind kind() {
            return kind;
        }

        /**
         * Each accessor calls `requireExact` first, so on a READ_FAILURE fact it throws
         * IllegalStateException rather than returning a placeholder.
         */
        String material() {
            requireExact();
            return material;
        }

        int amount() {
            requireExact();
            return amount;
        }

        int actualMaxStack() {
            requireExact();
            return actualMaxStack;
        }

        int nativeMaxStack() {
            requireExact();
            return nativeMaxStack;
        }

        private void requireExact() {
            if (kind != PhysicalKind.EXACT) {
                throw new IllegalStateException("Physical item facts were not read exactly");
            }
        }
    }
}

/*
 * Immutable pair of a registry snapshot and its migrated flag.
 */
package com.quavaren.crates;

public record DecodedCrateConfig(CrateRegistrySnapshot snapshot, boolean migrated) {
}

/*
 * Fixed set of abilities, each paired with a lowercase hyphenated string used as its persistent
 * key.
 */
package com.quavaren.libs.common.tool;

import java.util.Arrays;
import java.util.Optional;

public enum ToolAbilityId {
    AREA_MINE("area-mine"),
    TREE_FELLER("tree-feller"),
    SWEEP("sweep"),
    LIGHTNING_STRIKE("lightning-strike"),
    FROST("frost"),
    GALE_STRIKE("gale-strike"),
    HUNTERS_MARK("hunters-mark"),
    GRAVITY_GLIDE("gravity-glide"),
    MINERS_VISION("miners-vision"),
    TIDAL_CROWN("tidal-crown"),
    GUARDIAN_HEART("guardian-heart"),
    PROWLER_SPEED("prowler-speed"),
    VEIN_MINE("vein-mine");

    /**
     * Kept separate from the constant name, so renaming a constant keeps the stored key; changing
     * this string would stop previously written keys from resolving.
     */
    private final String persistentId;

    ToolAbilityId(String persistentId) {
        this.persistentId = persistentId;
    }

    public String persistentId() {
        return persistentId;
    }

    /**
     * Linear scan with an exact, case-sensitive match. Null or unmatched input gives an empty
     * Optional, never an exception.
     */
    public static Optional<ToolAbilityId> fromPersistentId(String persistentId) {
        if (persistentId == null) {
            return Optional.empty();
        }
        return Arrays.stream(values())
                .filter(value -> value.persistentId.equals(persistentId))
                .findFirst();
    }
}

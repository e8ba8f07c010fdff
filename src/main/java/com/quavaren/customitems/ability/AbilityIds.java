/*
 * Validates ability id strings: they must be non-null, at most 64 characters, and made of
 * lower-case letters and digits in groups joined by single hyphens. The same string is returned,
 * or an error naming the given label is thrown.
 */
package com.quavaren.customitems.ability;

import java.util.regex.Pattern;

final class AbilityIds {
    static final int MAX_ID_LENGTH = 64;
    /**
     * "tree-feller" matches; "Tree-feller", "tree--feller", "-sweep" and the empty string do not.
     */
    private static final Pattern CANONICAL_ID =
            Pattern.compile("[a-z0-9]+(?:-[a-z0-9]+)*");

    private AbilityIds() {
    }

    static String require(String id, String label) {
        // The null check comes first so the matcher never receives null.
        if (id == null || id.length() > MAX_ID_LENGTH || !CANONICAL_ID.matcher(id).matches()) {
            throw new AbilityValidationException(
                    label + " must be a 1-" + MAX_ID_LENGTH
                            + " character canonical lower-case ID");
        }
        return id;
    }
}

/*
 * Checks that an ID is non-null, at most 64 characters and canonical: runs of lower-case letters
 * or digits joined by single hyphens. Such an ID is never empty and never starts or ends with a
 * hyphen. Example: iron-sword passes and Iron--sword fails.
 */
package com.quavaren.customitems.definition;

import java.util.regex.Pattern;

final class CustomItemIds {
    static final int MAX_LENGTH = 64;

    private static final Pattern CANONICAL =
            Pattern.compile("[a-z0-9]+(?:-[a-z0-9]+)*");

    private CustomItemIds() {
    }

    static String require(String id, String label) {
        if (id == null
                || id.length() > MAX_LENGTH
                || !CANONICAL.matcher(id).matches()) {
            throw new CustomItemValidationException(
                    label + " must be a 1-" + MAX_LENGTH
                            + " character canonical lower-case hyphenated ID");
        }
        return id;
    }
}

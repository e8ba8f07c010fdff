package com.quavaren.admin.config;

import java.util.regex.Pattern;

/** Canonical form of admin config IDs and paths: lower-case dotted segments joined by '-' or '_'. */
public final class AdminConfigIdentity {
    private static final Pattern CANONICAL =
            Pattern.compile("[a-z0-9]+(?:[-_][a-z0-9]+)*(?:\\.[a-z0-9]+(?:[-_][a-z0-9]+)*)*");

    private AdminConfigIdentity() {
    }

    public static void requireCanonical(String value, String label) {
        if (value == null || value.isBlank()) {
            throw new IllegalArgumentException(label + " cannot be blank");
        }
        if (!CANONICAL.matcher(value).matches()) {
            throw new IllegalArgumentException(label + " must be canonical: " + value);
        }
    }
}

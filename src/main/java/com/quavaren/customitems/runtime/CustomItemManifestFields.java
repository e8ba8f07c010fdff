/*
 * Validates manifest IDs and exact decimal numbers. A BigDecimal value is normalized by
 * canonicalNumber. Text is accepted by parseCanonicalNumber only when it is already in the
 * canonical plain form. Both routes end in requireCanonicalBounds, and each rejection is a
 * CustomItemManifestException naming the field label.
 */
package com.quavaren.customitems.runtime;

import java.math.BigDecimal;
import java.util.regex.Pattern;

final class CustomItemManifestFields {
    static final int MAX_ID_BYTES = 64;
    /**
     * Equals 67 characters, applied both to raw input text and to canonical plain text.
     */
    static final int MAX_NUMBER_BYTES = 64 + 1 + 1 + 1;
    static final int MAX_PRECISION = 64;
    static final int MAX_ABSOLUTE_SCALE = 64;
    /**
     * Bounds precision minus scale minus one; 123.45 has precision 5 and scale 2, giving 2.
     */
    static final int MAX_ABSOLUTE_ADJUSTED_EXPONENT = 64;

    /**
     * Runs of lowercase ASCII letters or digits joined by single hyphens, so leading, trailing or
     * doubled hyphens fail.
     */
    private static final Pattern CANONICAL_ID =
        Pattern.compile("[a-z0-9]+(?:-[a-z0-9]+)*");

    private CustomItemManifestFields() {
    }

    /**
     * The pattern admits only ASCII, so the char-length test is also a 64-byte limit; null and
     * empty IDs fail.
     */
    static String requireId(final String id, final String label) {
        if (id == null
                || id.length() > MAX_ID_BYTES
                || !CANONICAL_ID.matcher(id).matches()) {
            throw new CustomItemManifestException(
                label
                    + " must be a 1-"
                    + MAX_ID_BYTES
                    + " byte canonical ASCII ID"
            );
        }
        return id;
    }

    static BigDecimal canonicalNumber(
        final BigDecimal value,
        final String label
    ) {
        if (value == null) {
            throw new CustomItemManifestException(label + " is required");
        }
        if (value.precision() > MAX_PRECISION
                || value.scale() > MAX_ABSOLUTE_SCALE
                || value.scale() < -MAX_ABSOLUTE_SCALE) {
            throw new CustomItemManifestException(
                label + " exceeds the exact-number limits"
            );
        }

        // Zero of any scale, such as 0.00, maps to plain ZERO; otherwise 2.50 becomes 2.5, and 100
        // becomes 1E+2 with scale -2.
        final BigDecimal canonical =
            value.signum() == 0 ? BigDecimal.ZERO : value.stripTrailingZeros();
        return requireCanonicalBounds(canonical, label);
    }

    /**
     * Stripping zeros can push the scale negative, so precision and scale are checked again on the
     * canonical form before the exponent and text limits.
     */
    private static BigDecimal requireCanonicalBounds(
        final BigDecimal canonical,
        final String label
    ) {
        if (canonical.precision() > MAX_PRECISION
                || canonical.scale() > MAX_ABSOLUTE_SCALE
                || canonical.scale() < -MAX_ABSOLUTE_SCALE) {
            throw new CustomItemManifestException(
                label + " exceeds the canonical exact-number limits"
            );
        }
        final long adjustedExponent =
            (long) canonical.precision() - canonical.scale() - 1L;
        if (adjustedExponent > MAX_ABSOLUTE_ADJUSTED_EXPONENT
                || adjustedExponent < -MAX_ABSOLUTE_ADJUSTED_EXPONENT) {
            throw new CustomItemManifestException(
                label + " exceeds the adjusted-exponent limit"
            );
        }
        if (canonical.toPlainString().length() > MAX_NUMBER_BYTES) {
            throw new CustomItemManifestException(
                label + " exceeds the canonical text limit"
            );
        }
        return canonical;
    }

    static BigDecimal parseCanonicalNumber(
        final String text,
        final String label
    ) {
        if (text == null || text.isEmpty() || text.length() > MAX_NUMBER_BYTES) {
            throw new CustomItemManifestException(
                label
                    + " must use 1-"
                    + MAX_NUMBER_BYTES
                    + " canonical ASCII bytes"
            );
        }
        // Makes the char-count limit above a byte limit as well.
        for (int index = 0; index < text.length(); index++) {
            if (text.charAt(index) > 0x7F) {
                throw new CustomItemManifestException(label + " must be ASCII");
            }
        }

        final BigDecimal parsed;
        try {
            parsed = new BigDecimal(text);
        } catch (final NumberFormatException exception) {
            throw new CustomItemManifestException(
                label + " is not an exact decimal",
                exception
            );
        }
        final BigDecimal canonical =
            parsed.signum() == 0 ? BigDecimal.ZERO : parsed.stripTrailingZeros();
        requireCanonicalBounds(canonical, label);
        // 100 and 2.5 pass, while 2.50, 0.0, -0, +1, 01 and 1E+3 parse but print differently, so
        // they are refused.
        if (!canonical.toPlainString().equals(text)) {
            throw new CustomItemManifestException(
                label + " is not in canonical plain-decimal form"
            );
        }
        return canonical;
    }
}

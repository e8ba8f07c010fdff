/*
 * Reports a manifest validation, encoding or decoding failure as an unchecked
 * IllegalArgumentException subtype.
 */
package com.quavaren.customitems.runtime;

final class CustomItemManifestException extends IllegalArgumentException {
    CustomItemManifestException(String message) {
        super(message);
    }

    CustomItemManifestException(String message, Throwable cause) {
        super(message, cause);
    }
}

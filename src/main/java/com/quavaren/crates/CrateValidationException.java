/*
 * Configuration error raised when crate data breaks a structural or numeric rule.
 */
package com.quavaren.crates;

public final class CrateValidationException extends CrateConfigException {
    public CrateValidationException(String message) {
        super(message);
    }
}

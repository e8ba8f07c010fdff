/*
 * Unchecked exception for invalid crate configuration, optionally wrapping the parse failure that
 * caused it.
 */
package com.quavaren.crates;

public class CrateConfigException extends RuntimeException {
    public CrateConfigException(String message) {
        super(message);
    }

    public CrateConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}

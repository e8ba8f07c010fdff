/*
 * CrateConfigException subtype carrying only a message, so callers can catch state conflicts apart
 * from other configuration errors.
 */
package com.quavaren.crates;

public final class CrateStateConflictException extends CrateConfigException {
    public CrateStateConflictException(String message) {
        super(message);
    }
}

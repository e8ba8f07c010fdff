/*
 * Checked exception that carries only a message about inventory capacity falling short.
 */
package com.quavaren.crates;

public final class InsufficientInventoryCapacityException extends Exception {
    public InsufficientInventoryCapacityException(String message) {
        super(message);
    }
}

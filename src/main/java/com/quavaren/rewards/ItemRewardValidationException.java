/*
 * Signals a rejected item reward setting; since it is an IllegalArgumentException, generic
 * argument handlers also catch it.
 */
package com.quavaren.rewards;

public final class ItemRewardValidationException extends IllegalArgumentException {
    public ItemRewardValidationException(String message) {
        super(message);
    }

    public ItemRewardValidationException(String message, Throwable cause) {
        super(message, cause);
    }
}

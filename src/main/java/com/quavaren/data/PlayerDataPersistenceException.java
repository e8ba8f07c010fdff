/*
 * Unchecked exception for player data that could not be persisted, built from a message and a
 * cause.
 */
package com.quavaren.data;

public class PlayerDataPersistenceException extends RuntimeException {
    public PlayerDataPersistenceException(String message, Throwable cause) {
        super(message, cause);
    }
}

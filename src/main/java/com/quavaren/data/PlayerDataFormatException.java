package com.quavaren.data;

/** A player-data file or store result that cannot be trusted; the file is left untouched. */
public class PlayerDataFormatException extends RuntimeException {
    public PlayerDataFormatException(String message) {
        super(message);
    }

    public PlayerDataFormatException(String message, Throwable cause) {
        super(message, cause);
    }
}

/*
 * Outcomes of consuming a prompt; from consume, only ACCEPTED carries input.
 */
package com.quavaren.admin;

public enum AdminPromptStatus {
    ACCEPTED,
    CANCELLED,
    TOO_LONG,
    INVALID_INPUT,
    STALE,
    EXPIRED,
    OFF_THREAD,
    NO_PROMPT
}

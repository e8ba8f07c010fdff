/*
 * Per-target outcome; OFFLINE targets are skipped before any credit attempt.
 */
package com.quavaren.admin;

public enum AdminKeyGrantTargetStatus {
    GRANTED,
    OFFLINE,
    CREDIT_FAILED
}

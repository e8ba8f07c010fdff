/*
 * Consume outcomes: success, failed activation, undone activation, or failed undo.
 */
package com.quavaren.boosters;

public enum FangBoosterConsumeStatus {
    CONSUMED,
    ACTIVATION_FAILED,
    REMOVAL_FAILED_COMPENSATED,
    COMPENSATION_FAILED
}

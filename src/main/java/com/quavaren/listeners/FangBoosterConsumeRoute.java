/*
 * Routes chosen by FangBoosterConsumePolicy for a booster consume event.
 */
package com.quavaren.listeners;

public enum FangBoosterConsumeRoute { IGNORE, CANCEL_AND_REJECT, CANCEL_AND_CONSUME }

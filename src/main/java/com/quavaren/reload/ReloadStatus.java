/*
 * The three outcomes a reload attempt can report through ReloadResult.
 */
package com.quavaren.reload;

public enum ReloadStatus { REJECTED, APPLIED, APPLIED_RESTART_REQUIRED }

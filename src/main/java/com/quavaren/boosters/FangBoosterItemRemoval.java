/*
 * Callback that removes one booster item and reports whether it succeeded.
 */
package com.quavaren.boosters;

@FunctionalInterface
public interface FangBoosterItemRemoval {
    boolean removeOne();
}

/*
 * Callback that hands over one resolved reward; it may throw any exception.
 */
package com.quavaren.crates;

@FunctionalInterface
public interface CrateRewardDelivery<R> {
    void deliver(R reward) throws Exception;
}

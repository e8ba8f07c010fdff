/*
 * Reports whether an arbitrary event object is cancelled. It answers false for null, for objects
 * without a public isCancelled, for non-Boolean results and for any reflective or runtime failure.
 */
package com.quavaren.listeners;

import java.lang.reflect.Method;

import org.bukkit.event.Cancellable;

/** Reads cancellation from Cancellable events, or reflectively from a public isCancelled method. */
final class EventCancellationProbe {
    private EventCancellationProbe() {}

    static boolean isCancelled(Object event) {
        if (event == null) return false;
        if (event instanceof Cancellable cancellable) return cancellable.isCancelled();
        try {
            // getMethod finds only public methods, inherited ones included.
            Method method = event.getClass().getMethod("isCancelled");
            Object value = method.invoke(event);
            return value instanceof Boolean state && state;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return false;
        }
    }
}

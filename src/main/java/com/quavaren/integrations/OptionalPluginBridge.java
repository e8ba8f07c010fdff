package com.quavaren.integrations;

/**
 * Public lifecycle contract for a soft-dependency integration instance.
 */
public interface OptionalPluginBridge {

    /**
     * Returns false when the integration refuses registration.
     */
    boolean register();

    void unregister();
}

/*
 * Adapts one QuavaRenExpansion, built from the plugin, to the bridge contract, passing register's
 * boolean result and the unregister call straight through.
 */
package com.quavaren.integrations;

import com.quavaren.QuavaRenExpansion;
import com.quavaren.QuavaRenPlugin;

/**
 * Soft-dependency bridge for PlaceholderAPI.
 */
public final class PlaceholderApiBridge implements OptionalPluginBridge {

    private final QuavaRenExpansion expansion;

    public PlaceholderApiBridge(final QuavaRenPlugin plugin) {
        this.expansion = new QuavaRenExpansion(plugin);
    }

    @Override
    public boolean register() {
        return this.expansion.register();
    }

    @Override
    public void unregister() {
        this.expansion.unregister();
    }
}

// Stand-in for Paper's API, written from the plugin's calls.
package org.bukkit.plugin;

import java.util.logging.Logger;

public interface Plugin {
    String getName();

    PluginDescriptionFile getDescription();

    Logger getLogger();

    boolean isEnabled();
}

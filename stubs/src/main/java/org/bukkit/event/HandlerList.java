// Stand-in for Paper's API, written from the plugin's calls. Dispatch lives in PluginManager.
package org.bukkit.event;

public final class HandlerList {
}

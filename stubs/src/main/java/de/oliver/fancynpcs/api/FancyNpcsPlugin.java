// Stand-in for FancyNpcs, written from the names the plugin looks up by reflection.
package de.oliver.fancynpcs.api;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public final class FancyNpcsPlugin extends JavaPlugin {
    private final NpcManager npcManager = new NpcManager();

    public static FancyNpcsPlugin get() {
        return Bukkit.getPluginManager().getPlugin("FancyNpcs") instanceof FancyNpcsPlugin plugin
                && plugin.isEnabled() ? plugin : null;
    }

    public NpcManager getNpcManager() {
        return npcManager;
    }
}

// Stand-in for PlaceholderAPI, written from the plugin's calls.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPIPlugin;

import org.bukkit.entity.Player;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean persist() {
        return false;
    }

    public String onPlaceholderRequest(Player player, String params) {
        return null;
    }

    public boolean register() {
        PlaceholderAPIPlugin placeholderApi = PlaceholderAPIPlugin.getInstance();
        return placeholderApi != null && placeholderApi.register(this);
    }

    public void unregister() {
        PlaceholderAPIPlugin placeholderApi = PlaceholderAPIPlugin.getInstance();
        if (placeholderApi != null) {
            placeholderApi.unregister(this);
        }
    }
}

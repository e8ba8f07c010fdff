// Stand-in for PlaceholderAPI, written from the plugin's calls: keeps the registered expansions and fills placeholders.
package me.clip.placeholderapi;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class PlaceholderAPIPlugin extends JavaPlugin {
    private static final Pattern PLACEHOLDER = Pattern.compile("%([a-zA-Z0-9]+)_([^%]+)%");

    private final Map<String, PlaceholderExpansion> expansions = new LinkedHashMap<>();

    public static PlaceholderAPIPlugin getInstance() {
        return Bukkit.getPluginManager().getPlugin("PlaceholderAPI") instanceof PlaceholderAPIPlugin plugin
                && plugin.isEnabled() ? plugin : null;
    }

    public boolean register(PlaceholderExpansion expansion) {
        String identifier = expansion.getIdentifier().toLowerCase(Locale.ROOT);
        if (expansions.containsKey(identifier)) {
            return false;
        }
        expansions.put(identifier, expansion);
        getLogger().info("Successfully registered internal expansion: " + identifier
                + " [" + expansion.getVersion() + "]");
        return true;
    }

    public void unregister(PlaceholderExpansion expansion) {
        expansions.values().remove(expansion);
    }

    /**
     * Real PlaceholderAPI offers this as a static method of its PlaceholderAPI class, not on the
     * plugin; here it fills placeholders only from expansions registered with this plugin.
     */
    public String setPlaceholders(Player player, String text) {
        Matcher matcher = PLACEHOLDER.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            PlaceholderExpansion expansion = expansions.get(matcher.group(1).toLowerCase(Locale.ROOT));
            String value = expansion == null ? null : expansion.onPlaceholderRequest(player, matcher.group(2));
            matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? matcher.group() : value));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}

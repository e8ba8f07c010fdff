/*
 * Exposes QuavaRen values to PlaceholderAPI under the "quavaren" prefix by passing each request to
 * one shared resolver. The resolver gets two suppliers: the requesting player's balance snapshot
 * and the seconds until the next fang drop. Keeping persist() true keeps the expansion registered
 * when PlaceholderAPI reloads its expansions.
 */
package com.quavaren;

import com.quavaren.placeholders.QuavaRenPlaceholderResolver;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * PlaceholderAPI expansion for QuavaRen.
 */
public class QuavaRenExpansion extends PlaceholderExpansion {

    private final QuavaRenPlugin plugin;
    private final QuavaRenPlaceholderResolver resolver;

    public QuavaRenExpansion(QuavaRenPlugin plugin) {
        this.plugin = plugin;
        this.resolver = new QuavaRenPlaceholderResolver();
    }

    @Override
    @NotNull
    public String getIdentifier() {
        return "quavaren";
    }

    @Override
    @NotNull
    public String getAuthor() {
        return "ExampleAuthor";
    }

    @Override
    @NotNull
    public String getVersion() {
        // The version is read from the plugin's own plugin.yml description, so it tracks the built
        // jar.
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public String onPlaceholderRequest(Player player, @NotNull String identifier) {
        // Suppliers defer both lookups to the resolver, and a request made without a player yields
        // a null balance instead of a lookup.
        return resolver.resolve(
                identifier,
                () -> player == null ? null : plugin.getDataManager().getBalanceSnapshot(player.getUniqueId()),
                () -> plugin.getFangManager().getSecondsUntilNextDrop());
    }
}

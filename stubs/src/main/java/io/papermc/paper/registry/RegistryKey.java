// Stand-in for Paper's API, written from the plugin's calls, not from Paper's source.
package io.papermc.paper.registry;

import org.bukkit.Keyed;
import org.bukkit.Registry;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.trim.TrimMaterial;
import org.bukkit.inventory.meta.trim.TrimPattern;

public final class RegistryKey<T extends Keyed> {
    public static final RegistryKey<Enchantment> ENCHANTMENT = new RegistryKey<>(Registry.ENCHANTMENT);
    public static final RegistryKey<TrimPattern> TRIM_PATTERN = new RegistryKey<>(Registry.TRIM_PATTERN);
    public static final RegistryKey<TrimMaterial> TRIM_MATERIAL = new RegistryKey<>(Registry.TRIM_MATERIAL);

    /**
     * Here the key holds its registry; a Paper key only names one.
     */
    final Registry<T> registry;

    private RegistryKey(Registry<T> registry) {
        this.registry = registry;
    }
}

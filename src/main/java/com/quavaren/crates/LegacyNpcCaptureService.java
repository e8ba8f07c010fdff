/*
 * Unless the migration flag in the plugin config is already true, start schedules one capture for
 * 100 ticks later, and stop cancels it while it is still pending. The capture looks up the
 * FancyNpcs NPC manager by reflection and lists all of its NPCs. It maps each legacy name link to
 * a crate ID and binds and saves them in one registry call. Only after that does it persist and
 * set the flag. Any failure is logged as a warning and leaves the flag unset, so the capture runs
 * again on the next start.
 */
package com.quavaren.crates;

import com.quavaren.QuavaRenPlugin;
import com.quavaren.admin.config.DurableConfigFlagPublisher;

import java.io.IOException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitTask;

/**
 * Once, after FancyNpcs has loaded its NPCs, binds each unbound NPC named after a crate ID (the link used before
 * stable IDs) to that crate by its stable NPC ID, then records the migration flag so it never runs again.
 */
public final class LegacyNpcCaptureService {
    static final String MIGRATION_FLAG = "migrations.fancynpcs-stable-crate-id-capture";
    /**
     * At the normal 20 ticks per second, 100 ticks is about five seconds.
     */
    private static final long DELAY_TICKS = 100L;

    private final QuavaRenPlugin plugin;
    private final CrateRegistry registry;
    private BukkitTask task;

    public LegacyNpcCaptureService(QuavaRenPlugin plugin, CrateRegistry registry) {
        this.plugin = plugin;
        this.registry = registry;
    }

    public void start() {
        if (plugin.getConfig().getBoolean(MIGRATION_FLAG, false)) {
            return;
        }
        task = Bukkit.getScheduler().runTaskLater(plugin, this::capture, DELAY_TICKS);
    }

    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    private void capture() {
        // Clears the reference first, because a task that has already run no longer needs
        // cancelling in stop.
        task = null;
        try {
            Optional<Object> manager = new FancyNpcsApiReflection().findNpcManager();
            if (manager.isEmpty()) {
                plugin.getLogger().info("FancyNpcs is unavailable; legacy NPC crate links will be captured on a later start.");
                // Returns before the flag is set, so a later start tries again.
                return;
            }
            Object npcs = manager.get().getClass().getMethod("getAllNpcs").invoke(manager.get());
            Map<String, String> links = legacyLinks((Collection<?>) npcs, registry.snapshot());
            // An empty result skips the registry write but still sets the flag below, so a server
            // with no legacy NPCs finishes the migration on its first capture.
            if (!links.isEmpty()) {
                registry.bindNpcsAndSave(links);
            }
            // Reached only when binding did not throw, so a failed save never marks the migration
            // complete.
            DurableConfigFlagPublisher.persistThenPublish(
                    plugin.getAdminConfigStore()::saveFancyNpcMigrationComplete,
                    () -> plugin.getConfig().set(MIGRATION_FLAG, true));
            plugin.getLogger().info("Captured " + links.size() + " legacy FancyNPC crate link(s) by stable NPC ID.");
        } catch (ReflectiveOperationException | IOException | RuntimeException | LinkageError failure) {
            plugin.getLogger().log(Level.WARNING,
                    "Legacy FancyNPC crate links could not be captured; this is retried on the next start", failure);
        }
    }

    /** Maps the stable ID of every NPC not yet bound, whose name is a crate ID, to that crate. */
    static Map<String, String> legacyLinks(Collection<?> npcs, CrateRegistrySnapshot crates)
            throws ReflectiveOperationException {
        LinkedHashMap<String, String> links = new LinkedHashMap<>();
        for (Object npc : npcs) {
            Object data = npc.getClass().getMethod("getData").invoke(npc);
            Object id = data.getClass().getMethod("getId").invoke(data);
            Object name = data.getClass().getMethod("getName").invoke(data);
            // NPCs with a null ID or name are skipped, and so are NPCs whose ID is already bound
            // to a crate, so a rerun never rebinds them.
            if (id == null || name == null || crates.findByNpcId(id.toString()).isPresent()) {
                continue;
            }
            // Names are lowercased with the root locale before the lookup, so an NPC named "Gold"
            // links to crate "gold". NPCs whose name matches no crate are left out, and the
            // LinkedHashMap keeps the NPC iteration order.
            crates.find(name.toString().toLowerCase(Locale.ROOT))
                    .ifPresent(crate -> links.put(id.toString(), crate.id()));
        }
        return links;
    }
}

/*
 * Turns interactions with NPCs from an optional NPC plugin into crate binding and crate previews,
 * reading the event only through reflection. Each interaction is first offered to the NPC binding
 * service, and a click made during a bind session is consumed as a binding and its outcome
 * reported. Otherwise the NPC's stable ID is looked up in the crate registry. For an active crate
 * the click is cancelled, and the player gets a key hint, a chest sound and the crate preview.
 */
package com.quavaren.listeners;

import com.quavaren.QuavaRenPlugin;
import com.quavaren.crates.CrateDefinition;
import com.quavaren.crates.NpcBindingResult;
import com.quavaren.crates.NpcBindingStatus;
import com.quavaren.data.PlayerData;
import com.quavaren.utils.ColorUtil;

import java.lang.reflect.Method;
import java.util.logging.Level;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Listener;

/**
 * Optionally bridges FancyNPC interactions through reflection so crates can be
 * bound to and opened from NPCs by their stable IDs.
 */
public final class PhysicalCrateListener implements Listener {
    private final QuavaRenPlugin plugin;
    /**
     * Set once in the constructor from whether the interact event class could be loaded.
     */
    private final boolean fancyNpcsAvailable;

    public PhysicalCrateListener(QuavaRenPlugin plugin) {
        this.plugin = plugin;
        boolean available;
        try {
            // Only the class's presence is probed; LinkageError is caught as well, so a class that
            // exists but cannot be linked also counts as unavailable.
            Class.forName("de.oliver.fancynpcs.api.events.NpcInteractEvent");
            available = true;
            plugin.getLogger().info("FancyNPCs detected; stable-ID physical crates are enabled.");
        } catch (ClassNotFoundException | LinkageError ex) {
            available = false;
            plugin.getLogger().warning("FancyNPCs not found; physical crate NPCs are disabled.");
        }
        this.fancyNpcsAvailable = available;
    }

    public void handleNpcEvent(Object rawEvent) {
        if (EventCancellationProbe.isCancelled(rawEvent)) {
            return;
        }
        try {
            // Each accessor is found by name on the runtime class of the previous result; a
            // missing method raises NoSuchMethodException and a non-Player result raises
            // ClassCastException, both handled by the first catch.
            Player player = (Player) rawEvent.getClass().getMethod("getPlayer").invoke(rawEvent);
            Object npc = rawEvent.getClass().getMethod("getNpc").invoke(rawEvent);
            Object data = npc.getClass().getMethod("getData").invoke(npc);
            Object idValue = data.getClass().getMethod("getId").invoke(data);
            // A null player or ID ends silently, whereas a null NPC or data object throws
            // NullPointerException and reaches the RuntimeException handler.
            if (player == null || idValue == null) {
                return;
            }

            String npcId = idValue.toString();
            // The permission check is handed over as a supplier, so the binding service decides
            // whether and when to evaluate it.
            NpcBindingResult binding = plugin.getNpcBindingService().consume(
                    player.getUniqueId(),
                    npcId,
                    () -> player.hasPermission("quavaren.admin"));
            // Any status other than NO_SESSION means the click belonged to a binding session,
            // successful or not, so it is cancelled and never goes on to open a crate.
            if (binding.status() != NpcBindingStatus.NO_SESSION) {
                cancelIfPossible(rawEvent);
                sendBindingResult(player, npcId, binding);
                return;
            }

            // NPCs bound to inactive crates are treated like unbound ones: the event stays
            // uncancelled and nothing is shown.
            CrateDefinition crate = plugin.getCrateRegistry().findByNpcId(npcId)
                    .filter(CrateDefinition::active)
                    .orElse(null);
            if (crate == null) {
                return;
            }
            cancelIfPossible(rawEvent);

            PlayerData playerData = plugin.getDataManager().getPlayerData(player.getUniqueId());
            // Holding a key only changes the hint text; the preview opens either way.
            boolean hasKey = playerData.getKeys(crate.id()) > 0;
            if (hasKey) {
                player.sendMessage(message(crate.displayName() + " &7preview! &aClick a reward to claim it."));
            } else {
                player.sendMessage(message(crate.displayName() + " &7preview! &cYou need its key to claim a reward."));
                player.sendMessage(ColorUtil.translate("&7Buy a key from &e/wolfshop &7or wait for an hourly drop."));
            }
            player.playSound(player.getLocation(), Sound.BLOCK_CHEST_OPEN, 1.0f, 1.0f);
            plugin.getCrateManager().openCratePreview(player, crate.id());
        } catch (ReflectiveOperationException | ClassCastException | LinkageError ex) {
            plugin.getLogger().log(Level.WARNING,
                    "Could not read stable ID from FancyNPC interaction; the event was ignored", ex);
        } catch (RuntimeException ex) {
            plugin.getLogger().log(Level.SEVERE,
                    "FancyNPC crate interaction failed safely before a claim was attempted", ex);
        }
    }

    private void sendBindingResult(Player player, String npcId, NpcBindingResult result) {
        switch (result.status()) {
            case BOUND -> player.sendMessage(message("&aBound FancyNPC ID &f" + npcId
                    + " &ato crate &f" + result.crateId().orElse("?") + "&a."));
            case EXPIRED -> player.sendMessage(message("&cYour bind-next-click session expired."));
            case PERMISSION_DENIED -> player.sendMessage(message("&cYou no longer have permission to bind crate NPCs."));
            case CRATE_UNAVAILABLE -> player.sendMessage(message("&cThe selected crate is no longer active."));
            case INVALID_NPC_ID -> player.sendMessage(message("&cFancyNPC returned an invalid stable ID; nothing was changed."));
            case PERSISTENCE_FAILED -> {
                plugin.getLogger().log(Level.SEVERE,
                        "Failed to persist FancyNPC binding for player " + player.getUniqueId(),
                        result.cause().orElse(null));
                player.sendMessage(message("&cThe binding could not be saved; nothing was changed."));
            }
            case OFF_THREAD -> {
                plugin.getLogger().severe("FancyNPC interaction was delivered off the server thread; binding was refused");
                player.sendMessage(message("&cThe binding could not be completed safely."));
            }
            default -> {
                // NO_SESSION is handled by handleNpcEvent.
            }
        }
    }

    /**
     * Uses Bukkit's Cancellable when the event implements it, otherwise a public
     * setCancelled(boolean) found by reflection; a missing method or one that throws is swallowed.
     */
    private void cancelIfPossible(Object event) {
        if (event instanceof Cancellable cancellable) {
            cancellable.setCancelled(true);
            return;
        }
        try {
            Method method = event.getClass().getMethod("setCancelled", boolean.class);
            method.invoke(event, true);
        } catch (ReflectiveOperationException ignored) {
            // The event cannot be cancelled; leave it as is.
        }
    }

    /**
     * Prepends messages.prefix from the config, empty when unset, before translating colour codes.
     */
    private String message(String text) {
        return ColorUtil.translate(plugin.getConfig().getString("messages.prefix", "") + text);
    }

    public boolean isFancyNpcsAvailable() {
        return fancyNpcsAvailable;
    }
}

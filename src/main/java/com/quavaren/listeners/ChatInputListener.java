/*
 * Captures chat from players who have a pending admin prompt and hands the text to the controller
 * on the main thread. The chat message is cancelled so it is not broadcast, and the token seen at
 * capture time travels with the input.
 */
package com.quavaren.listeners;

import com.quavaren.QuavaRenPlugin;
import com.quavaren.admin.AdminMenuController;
import com.quavaren.admin.AdminPromptToken;

import java.util.Objects;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public final class ChatInputListener implements Listener {

    private final QuavaRenPlugin plugin; private final AdminMenuController controller;

    public ChatInputListener(QuavaRenPlugin plugin, AdminMenuController controller) {
        this.plugin = Objects.requireNonNull(plugin, "plugin"); this.controller = Objects.requireNonNull(controller, "controller");
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onChat(AsyncPlayerChatEvent event) {
        if (event.isCancelled()) return;
        Player player = event.getPlayer();
        AdminPromptToken captured = controller.promptToken(player.getUniqueId()).orElse(null);
        if (!shouldCapture(event.isCancelled(), captured != null)) return;
        event.setCancelled(true); String rawInput = event.getMessage();
        // Chat arrives asynchronously, so acceptPrompt is queued with runTask; the message and
        // token are read before queuing.
        plugin.getServer().getScheduler().runTask(plugin, () -> controller.acceptPrompt(player, captured.token(), rawInput));
    }

    /**
     * Capture needs both an uncancelled event and a pending prompt.
     */
    static boolean shouldCapture(boolean alreadyCancelled, boolean promptPresent) { return !alreadyCancelled && promptPresent; }
}

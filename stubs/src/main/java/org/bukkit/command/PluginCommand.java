// Stand-in for Paper's API, written from the plugin's calls: a plugin.yml command with its executor.
package org.bukkit.command;

import java.util.Map;

import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
    private final Plugin owner;
    private CommandExecutor executor;

    public PluginCommand(String name, Map<String, Object> entry, Plugin owner) {
        super(String.valueOf(entry.getOrDefault("usage", "/" + name)),
                entry.get("permission") == null ? null : String.valueOf(entry.get("permission")));
        this.owner = owner;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public boolean execute(CommandSender sender, String label, String[] args) {
        // A disabled plugin or an unset executor gives false here, while Bukkit throws
        // CommandException for a disabled plugin and falls back to the plugin as executor.
        if (!owner.isEnabled() || executor == null) {
            return false;
        }
        if (getPermission() != null && !sender.hasPermission(getPermission())) {
            sender.sendMessage("§cI'm sorry, but you do not have permission to perform this command.");
            return true;
        }
        if (!executor.onCommand(sender, this, label, args)) {
            for (String line : getUsage().replace("<command>", label).split("\n")) {
                sender.sendMessage(line);
            }
        }
        return true;
    }
}

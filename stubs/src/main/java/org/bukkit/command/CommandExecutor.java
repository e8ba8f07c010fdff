// Stand-in for Paper's API, written from the plugin's calls.
package org.bukkit.command;

@FunctionalInterface
public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}

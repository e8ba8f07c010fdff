// Stand-in for Paper's API, written from the plugin's calls.
package org.bukkit.command;

public abstract class Command {
    private final String usage;
    private final String permission;

    protected Command(String usage, String permission) {
        this.usage = usage;
        this.permission = permission;
    }

    public String getUsage() {
        return usage;
    }

    public String getPermission() {
        return permission;
    }
}

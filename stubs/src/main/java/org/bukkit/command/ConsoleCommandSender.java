// Stand-in for Paper's API, written from the plugin's calls: the console has every permission.
package org.bukkit.command;

import org.bukkit.standin.StandInLog;

public final class ConsoleCommandSender implements CommandSender {
    @Override
    public void sendMessage(String message) {
        StandInLog.show("[console] " + message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }
}

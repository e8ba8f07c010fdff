// Stand-in for Paper's API, written from the plugin's calls: shows itself to its players through the stand-in's output.
package org.bukkit.boss;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.standin.StandInLog;

/**
 * Unlike Bukkit's bar, which keeps its colour, style and progress, this one keeps only its title
 * and players; setProgress only checks the range.
 */
public final class BossBar {
    private final List<Player> players = new ArrayList<>();
    private String title;

    public BossBar(String title, BarColor color, BarStyle style) {
        this.title = title;
    }

    public void setTitle(String title) {
        boolean changed = !String.valueOf(title).equals(this.title);
        this.title = title;
        if (changed) {
            players.forEach(this::show);
        }
    }

    public void setProgress(double progress) {
        if (progress < 0.0 || progress > 1.0) {
            throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + progress + ")");
        }
    }

    public void addPlayer(Player player) {
        if (!players.contains(player)) {
            players.add(player);
            show(player);
        }
    }

    public void removeAll() {
        players.clear();
    }

    private void show(Player player) {
        StandInLog.show("[" + player.getName() + " bossbar] " + title);
    }
}

// Stand-in for Paper's API, written from the plugin's calls: tasks run on the server's ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

public final class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;
    private int nextId = 1;

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 1L, -1L);
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, -1L);
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(1L, period));
    }

    public void cancelTasks(Plugin plugin) {
        tasks.forEach(task -> {
            if (task.getOwner() == plugin) {
                task.cancel();
            }
        });
    }

    /** Runs every task due at this tick; the stand-in server calls it once per tick. */
    public void mainThreadHeartbeat(long tick) {
        currentTick = tick;
        tasks.removeIf(BukkitTask::isCancelled);
        List<BukkitTask> due = new ArrayList<>();
        for (BukkitTask task : tasks) {
            if (task.nextRun <= tick) {
                due.add(task);
            }
        }
        due.sort(Comparator.comparingLong((BukkitTask task) -> task.nextRun).thenComparingInt(BukkitTask::getTaskId));
        for (BukkitTask task : due) {
            if (task.isCancelled()) {
                continue;
            }
            if (task.period > 0) {
                task.nextRun = tick + task.period;
            } else {
                task.cancel();
            }
            try {
                task.runnable.run();
            } catch (RuntimeException | LinkageError failure) {
                task.getOwner().getLogger().log(Level.WARNING, "Task #" + task.getTaskId() + " for "
                        + task.getOwner().getDescription().getFullName() + " generated an exception", failure);
            }
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }

    private BukkitTask schedule(Plugin plugin, Runnable runnable, long delay, long period) {
        if (!plugin.isEnabled()) {
            // Bukkit's scheduler throws IllegalPluginAccessException here; this stub throws
            // IllegalStateException, so code catching the former will not catch this.
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        }
        BukkitTask task = new BukkitTask(nextId++, plugin, runnable, currentTick + Math.max(1L, delay), period);
        tasks.add(task);
        return task;
    }
}

// Stand-in for Paper's API, written from the plugin's calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public final class BukkitTask {
    private final int taskId;
    private final Plugin owner;
    final Runnable runnable;
    final long period;
    long nextRun;
    private boolean cancelled;

    BukkitTask(int taskId, Plugin owner, Runnable runnable, long nextRun, long period) {
        this.taskId = taskId;
        this.owner = owner;
        this.runnable = runnable;
        this.nextRun = nextRun;
        this.period = period;
    }

    public int getTaskId() {
        return taskId;
    }

    public Plugin getOwner() {
        return owner;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * cancel only sets this flag here; Paper's cancel goes through the scheduler.
     */
    public void cancel() {
        cancelled = true;
    }
}

// Stands in for Bukkit's BukkitRunnable: a task the Server's ticks run.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
    public long dueTick;
    public long period;
    public boolean cancelled;

    public void runTaskLater(JavaPlugin plugin, long delay) {
        runTaskTimer(plugin, delay, 0);
    }

    public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
        this.period = period;
        Bukkit.getServer().schedule(this, delay);
    }

    /**
     * Never throws, though Bukkit's throws if the task was never scheduled.
     */
    public void cancel() {
        cancelled = true;
    }
}

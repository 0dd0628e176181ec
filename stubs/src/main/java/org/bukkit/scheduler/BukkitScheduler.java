/* Stand-in for the Bukkit API's BukkitScheduler: repeating tasks counted in ticks, which the stand-in Server advances 20 a second. */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private static final class Task {
        final JavaPlugin plugin;
        final Runnable runnable;
        final long period;
        long next;

        Task(JavaPlugin plugin, Runnable runnable, long next, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.next = next;
            this.period = period;
        }
    }

    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    /** The task runs first after delay ticks, then every period ticks. */
    public void scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Task(plugin, task, currentTick + delay, period));
    }

    public void cancelTasks(JavaPlugin plugin) {
        tasks.removeIf(task -> task.plugin == plugin);
    }

    /** One tick: runs each task that is due, then moves the clock on. */
    public void tick() {
        for (Task task : new ArrayList<>(tasks)) {
            if (task.next == currentTick) {
                task.next += task.period;
                task.runnable.run();
            }
        }
        currentTick++;
    }
}

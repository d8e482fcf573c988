// Stand-in for the Minecraft server's Bukkit API: runs plug-in tasks on the server's ticks, after
// their delay and then every period.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private static final class Task {
        final Plugin plugin;
        final Runnable runnable;
        final long period;
        long nextRun;

        Task(Plugin plugin, Runnable runnable, long nextRun, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.nextRun = nextRun;
            this.period = period;
        }
    }

    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    /**
     * A delay below 1 runs on the next tick; so does a period below 1 for its repeats.
     */
    public void runTaskTimer(Plugin plugin, Runnable runnable, long delay, long period) {
        tasks.add(new Task(plugin, runnable, currentTick + Math.max(1, delay), Math.max(1, period)));
    }

    public void runTaskLater(Plugin plugin, Runnable runnable, long delay) {
        tasks.add(new Task(plugin, runnable, currentTick + Math.max(1, delay), 0));
    }

    public void cancelTasks(Plugin plugin) {
        tasks.removeIf(task -> task.plugin == plugin);
    }

    /**
     * Called by the server once a tick; a task that throws is logged and keeps its schedule.
     */
    public void runDueTasks(long tick) {
        currentTick = tick;
        for (Task task : new ArrayList<>(tasks)) {
            if (task.nextRun > tick || !tasks.contains(task)) {
                continue;
            }
            if (task.period > 0) {
                task.nextRun += task.period;
            } else {
                tasks.remove(task);
            }
            try {
                task.runnable.run();
            } catch (RuntimeException e) {
                task.plugin.getLogger().log(Level.WARNING, "A task of the plug-in threw", e);
            }
        }
    }
}

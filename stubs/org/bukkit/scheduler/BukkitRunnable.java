// Stand-in for the Minecraft server's Bukkit API: a task that schedules itself.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {

    public void runTaskTimer(Plugin plugin, long delay, long period) {
        plugin.getServer().getScheduler().runTaskTimer(plugin, this, delay, period);
    }

    public void runTaskLater(Plugin plugin, long delay) {
        plugin.getServer().getScheduler().runTaskLater(plugin, this, delay);
    }
}

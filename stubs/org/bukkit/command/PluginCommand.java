// Stand-in for the Minecraft server's Bukkit API: a command declared in a plug-in's plugin.yml,
// run by the executor that the plug-in sets.
package org.bukkit.command;

import java.util.logging.Level;

import org.bukkit.plugin.java.JavaPlugin;

public class PluginCommand extends Command {

    private final JavaPlugin plugin;
    private CommandExecutor executor;

    public PluginCommand(String name, String usage, JavaPlugin plugin) {
        super(name, usage);
        this.plugin = plugin;
    }

    public CommandExecutor getExecutor() {
        return executor;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /**
     * A false result shows the usage text; an exception from the executor is logged and reported
     * to the sender as an internal error.
     */
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (executor == null) {
            return false;
        }
        try {
            if (!executor.onCommand(sender, this, label, args)) {
                sender.sendMessage(getUsage().replace("<command>", label));
                return false;
            }
            return true;
        } catch (RuntimeException e) {
            plugin.getLogger().log(Level.SEVERE, "Unhandled exception executing command '" + label + "'", e);
            sender.sendMessage("§cAn internal error occurred while attempting to perform this command");
            return false;
        }
    }
}

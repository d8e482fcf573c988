// Stand-in for the Minecraft server's Bukkit API: the server in memory. It holds the worlds, the
// online players, the plug-in manager and the scheduler, runs game ticks, dispatches commands and
// shows (prints, and keeps for a reader) what players would see or hear.
package org.bukkit;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

    private final List<World> worlds = new ArrayList<>();
    private final List<Player> players = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final List<String> shown = new ArrayList<>();
    private final PrintStream out;
    private long currentTick;

    /**
     * @param out where shown lines are printed; null prints nothing
     */
    public Server(PrintStream out) {
        this.out = out;
    }

    public World createWorld(String name, World.Environment environment) {
        World world = new World(this, name, environment);
        worlds.add(world);
        return world;
    }

    public List<World> getWorlds() {
        return new ArrayList<>(worlds);
    }

    public Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(players);
    }

    public Player getPlayer(UUID id) {
        for (Player player : players) {
            if (player.getUniqueId().equals(id)) {
                return player;
            }
        }
        return null;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    /**
     * A player joins, standing on the ground at the world's origin.
     */
    public Player join(String name, World world) {
        Player player = new Player(this, name, new Location(world, 0.5, World.GROUND_Y + 1, 0.5));
        players.add(player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player);
    }

    /**
     * Runs that many game ticks: the scheduler's due tasks, then each world and player.
     */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            currentTick++;
            scheduler.runDueTasks(currentTick);
            for (World world : getWorlds()) {
                world.tick();
            }
            for (Player player : getOnlinePlayers()) {
                player.tick();
            }
        }
    }

    /**
     * Runs a command line (without its leading "/") as the sender, through the executor that the
     * plug-in set on the command.
     */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        String label = words[0].toLowerCase();
        PluginCommand command = pluginManager.getCommand(label);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        String[] args = new String[words.length - 1];
        System.arraycopy(words, 1, args, 0, args.length);
        return command.execute(sender, label, args);
    }

    /**
     * Prints a line of what players would see or hear, without its § colour codes, and keeps it
     * with them.
     */
    public void show(String line) {
        shown.add(line);
        if (out != null) {
            out.println(line.replaceAll("§.", ""));
        }
    }

    /**
     * The lines shown so far, with their § colour codes.
     */
    public List<String> getShown() {
        return shown;
    }
}

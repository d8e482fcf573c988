// Stand-in server program (stubs/): does the host's part and no more. It makes the world "world",
// loads the plug-in that plugin.yml names and enables it, lets one player join, then reads
// standard input: "/<command>" is that player's command, "tick N" runs the server N ticks and shows
// the sky. At the end of input the player quits and the plug-in is disabled. Data lives in
// plugins/<name> under the working directory.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class StandInServer {

    public final Server server;
    public final World world;
    public final JavaPlugin plugin;
    public final Player player;

    private StandInServer(Server server, World world, JavaPlugin plugin, Player player) {
        this.server = server;
        this.world = world;
        this.plugin = plugin;
        this.player = player;
    }

    /**
     * Starts the server with the plug-in enabled and player "Steve" joined.
     *
     * @param out where what players see and hear is printed; null prints nothing
     */
    public static StandInServer start(File pluginsFolder, PrintStream out) throws ReflectiveOperationException {
        Server server = new Server(out);
        World world = server.createWorld("world", World.Environment.NORMAL);
        JavaPlugin plugin = server.getPluginManager().loadPlugin(pluginsFolder);
        server.getPluginManager().enablePlugin(plugin);
        return new StandInServer(server, world, plugin, server.join("Steve", world));
    }

    /**
     * Runs one input line; blank lines are skipped and anything else is reported.
     */
    public void handle(String line) {
        String trimmed = line.trim();
        if (trimmed.startsWith("/")) {
            server.dispatchCommand(player, trimmed.substring(1));
        } else if (trimmed.matches("tick \\d+")) {
            server.tick(Integer.parseInt(trimmed.substring(5)));
            server.show("[sky] time of day " + world.getTime() + ", the sun is " + (world.getTime() < 12000 ? "up" : "down"));
        } else if (!trimmed.isEmpty()) {
            System.out.println("Unknown input (use /<command> or tick <N>): " + trimmed);
        }
    }

    public void stop() {
        server.quit(player);
        server.getPluginManager().disablePlugin(plugin);
    }

    public static void main(String[] args) throws IOException, ReflectiveOperationException {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
        StandInServer host = start(new File("plugins"), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            host.handle(line);
        }
        host.stop();
    }
}

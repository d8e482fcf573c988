package com.ixriro;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import org.bukkit.Chunk;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Runs the plug-in as the stand-in server loads and enables it, with its data under a temporary
 * plugins folder.
 */
abstract class PluginTestBase {

    @TempDir
    Path pluginsDir;
    StandInServer host;
    Server server;
    World world;
    Player player;
    IxriRoPlugin plugin;

    void start() throws ReflectiveOperationException {
        host = StandInServer.start(pluginsDir.toFile(), null);
        server = host.server;
        world = host.world;
        player = host.player;
        plugin = (IxriRoPlugin) host.plugin;
    }

    /** Writes a file into the plug-in's data folder, as a server owner would before starting. */
    void write(String file, String yaml) throws IOException {
        Path path = dataFolder().resolve(file);
        Files.createDirectories(path.getParent());
        Files.writeString(path, yaml);
    }

    Path dataFolder() {
        return pluginsDir.resolve("IxriRo");
    }

    /** Runs a stand-in input line ("/command ..." or "tick N") and returns the lines it showed. */
    List<String> run(String line) {
        int from = server.getShown().size();
        host.handle(line);
        return new ArrayList<>(server.getShown().subList(from, server.getShown().size()));
    }

    /** Runs the action for each column (x, z) of the chunks loaded around the players. */
    void eachLoadedColumn(BiConsumer<Integer, Integer> action) {
        for (Chunk chunk : world.getLoadedChunks()) {
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    action.accept((chunk.getX() << 4) + x, (chunk.getZ() << 4) + z);
                }
            }
        }
    }

    /** True when a line, read without its § colour codes, holds the text. */
    static boolean shows(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.replaceAll("§.", "").contains(text));
    }

    @AfterEach
    void stop() {
        if (host != null && host.plugin.isEnabled()) {
            host.stop();
        }
    }
}

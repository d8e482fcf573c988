/*
 * Checks how biome and season together decide what forms, freezes, melts and how warm the player
 * is, plus the Terralith install command and the event list shown by /season. Each test starts the
 * plugin fresh through the @BeforeEach hook. It then drives the plugin with run() lines such as
 * "/ns set winter" or "tick N" and reads the world or the shown lines back. forms() and surface()
 * turn world state into simple yes/no or count answers.
 */
package com.ixriro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.event.block.BlockFormEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BiomeConfigurationTest extends PluginTestBase {

    @BeforeEach
    void enable() throws ReflectiveOperationException {
        start();
    }

    /**
     * Sets the biome of column (x, 0) and fires a form event for the block just above ground, with
     * the would-be state changed to type. It returns true when no listener cancelled the event, so
     * the answer shows only what the plugin's listeners decided.
     */
    private boolean forms(int x, Biome biome, Material type) {
        world.setBiome(x, 0, biome);
        Block block = world.getBlockAt(x, World.GROUND_Y + 1, 0);
        BlockState state = block.getState();
        state.setType(type);
        BlockFormEvent event = new BlockFormEvent(block, state);
        server.getPluginManager().callEvent(event);
        return !event.isCancelled();
    }

    @Test
    void snowFormsInWinterOnlyWhereTheBiomeSnows() {
        run("/ns set winter");
        assertTrue(forms(10, Biome.SNOWY_PLAINS, Material.SNOW));
        assertFalse(forms(20, Biome.DESERT, Material.SNOW));
    }

    @Test
    void iceFormsOnlyInWinter() {
        // No season has been set yet, so the world is still in its starting spring and ice must be
        // refused here.
        assertFalse(forms(10, Biome.SNOWY_PLAINS, Material.ICE));
        run("/ns set winter");
        assertTrue(forms(10, Biome.SNOWY_PLAINS, Material.ICE));
    }

    private long surface(Material type) {
        // A one-element array, because the lambda cannot assign to a local variable.
        long[] count = {0};
        eachLoadedColumn((x, z) -> count[0] += world.getBlockAt(x, World.GROUND_Y, z).getType() == type ? 1 : 0);
        return count[0];
    }

    private void fillSurface(Material type) {
        eachLoadedColumn((x, z) -> {
            // Every loaded column becomes snowy plains, so freezing and melting are never held
            // back by the biome.
            world.setBiome(x, z, Biome.SNOWY_PLAINS);
            world.getBlockAt(x, World.GROUND_Y, z).setType(type);
        });
    }

    @Test
    void exposedWaterFreezesInWinterAndIceMeltsInSpring() {
        fillSurface(Material.WATER);
        run("/ns set winter");
        // Only one frozen block is required after 100 ticks, not a fully frozen surface.
        run("tick 100");
        assertTrue(surface(Material.ICE) > 0);
        // Refilling with ice means the melt check starts from a full ice surface, however much
        // froze before.
        fillSurface(Material.ICE);
        run("/ns set spring");
        run("tick 200");
        assertTrue(surface(Material.WATER) > 0);
    }

    @Test
    void desertAndPlainsTemperaturesDifferByTheirFiles() {
        // Both readings come after 20 ticks, which gives the temperature time to be recomputed at
        // the player's current place.
        run("tick 20");
        double plains = plugin.getTemperatureManager().getPlayerTemperature(player);
        world.setBiome(40, 0, Biome.DESERT);
        player.teleport(new Location(world, 40.5, World.GROUND_Y + 1, 0.5));
        run("tick 20");
        // Only the difference between the two readings is compared, so every shared contribution
        // such as the season cancels out. The expected value is 14.0 - 2.0 = 12.
        assertEquals(14.0 - 2.0, plugin.getTemperatureManager().getPlayerTemperature(player) - plains, 1e-9);
    }

    @Test
    void installTerralithCopiesTheNineFiles() throws IOException {
        assertTrue(shows(run("/ns install terralith"), "Installed 9 Terralith biome configuration files."));
        // Files.list keeps the directory open, so the stream is closed by try-with-resources.
        try (Stream<Path> files = Files.list(dataFolder().resolve("biomeConfiguration"))) {
            assertEquals(9, files.count());
        }
        // Checks the content of one copied file as well as the file count.
        assertTrue(Files.readString(dataFolder().resolve("biomeConfiguration/jungles.yml")).contains("terralith:"));
    }

    @Test
    void seasonListsTheEventsOfTheDay() {
        // 21 June is given in the dd/mm/yyyy form that setdate accepts.
        run("/ns setdate 21/06/2024");
        assertTrue(shows(run("/season"), "Midsummer Festival"));
    }
}

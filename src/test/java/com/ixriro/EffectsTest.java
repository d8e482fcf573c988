/*
 * Tests the seasonal effects manager through the /effects command, timed ambient particles and
 * sounds, and blocks placed on the surface over time. Particles and sounds are detected through
 * the lines the server shows for them. placedOnSurface() scans every loaded column just above
 * ground for the block kinds a season should add.
 */
package com.ixriro;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.junit.jupiter.api.Test;

class EffectsTest extends PluginTestBase {

    @Test
    void spawnCurrentInFallAlwaysAnswers() throws ReflectiveOperationException {
        start();
        run("/ns set fall");
        // Repeated 60 times, and every answer must name Fall and show a particle.
        for (int i = 0; i < 60; i++) {
            List<String> lines = run("/effects spawn current");
            assertTrue(shows(lines, "Spawned current season effect: Fall"), lines.toString());
            assertTrue(shows(lines, "[particle]"));
        }
    }

    @Test
    void joinedPlayersGetAmbientParticlesAndSoundsUntilTheyOptOut() throws Exception {
        // Season effects are turned off in config, yet the joined player's own setting starts on
        // and ambient effects still play.
        write("config.yml", "general:\n  enable-season-effects: false\n");
        start();
        assertTrue(plugin.getSeasonalEffectsManager().hasEffectsEnabled(player.getUniqueId()));
        List<String> on = run("tick 20000");
        assertTrue(shows(on, "[particle]"));
        assertTrue(shows(on, "[Steve hears]"));
        // After the player opts out, the next 2000 ticks show neither particles nor sounds.
        run("/effects toggle");
        List<String> off = run("tick 2000");
        assertFalse(shows(off, "[particle]") || shows(off, "[Steve hears]"));
    }

    private boolean placedOnSurface(Set<Material> types) {
        boolean[] placed = {false};
        // OR-assigns into a one-element array, because the lambda cannot assign to a local
        // variable.
        eachLoadedColumn((x, z) -> placed[0] |= types.contains(world.getBlockAt(x, World.GROUND_Y + 1, z).getType()));
        return placed[0];
    }

    @Test
    void environmentGrowsFlowersMushroomsAndPowderSnow() throws ReflectiveOperationException {
        start();
        // The world starts in spring, so flowers are expected after 2000 ticks.
        run("tick 2000");
        assertTrue(placedOnSurface(Set.of(Material.POPPY, Material.DANDELION, Material.BLUE_ORCHID,
                Material.ALLIUM, Material.AZURE_BLUET, Material.OXEYE_DAISY)));
        run("/ns set fall");
        run("tick 24000");
        assertTrue(placedOnSurface(Set.of(Material.RED_MUSHROOM, Material.BROWN_MUSHROOM)));
        // Every loaded column becomes snowy plains before winter, so powder snow has a biome to
        // form in.
        eachLoadedColumn((x, z) -> world.setBiome(x, z, Biome.SNOWY_PLAINS));
        run("/ns set winter");
        run("tick 6000");
        assertTrue(placedOnSurface(Set.of(Material.POWDER_SNOW)));
    }
}

/*
 * Tests the seasonal mob manager: the spawn timer, biome and water rules for spawns, holding back
 * restricted natural spawns, and its public calls. startWithCertainSpawns() writes chances of 100
 * and 1.0 before starting, so each spawn and restriction roll always succeeds. Results are read
 * from the world's entity list and from each mob's place and type.
 */
package com.ixriro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixriro.managers.SeasonalMobManager;
import com.ixriro.models.Season;

import java.util.List;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.entity.Animals;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.junit.jupiter.api.Test;

class SeasonalMobsTest extends PluginTestBase {

    /**
     * With every chance at its maximum, spawning, baby animals and seasonal restriction are no
     * longer left to chance.
     */
    private void startWithCertainSpawns() throws Exception {
        write("mobs.yml", "chance: 100\n");
        write("config.yml", "mobs:\n  spring-baby-animal-chance: 1.0\n  seasonal-restriction-chance: 1.0\n");
        start();
    }

    @Test
    void theTimerSpawnsSpringMobsNearThePlayerWithBabyAnimals() throws Exception {
        startWithCertainSpawns();
        // One tick yields exactly three spring mobs. Each stands on the ground within 70 blocks of
        // the player, and every one except a bee is a baby.
        run("tick 1");
        List<LivingEntity> mobs = world.getEntities();
        assertEquals(3, mobs.size());
        for (LivingEntity mob : mobs) {
            assertTrue(plugin.getSeasonalMobManager().isSeasonalMob(mob.getType(), Season.SPRING));
            assertTrue(mob.getLocation().distance(player.getLocation()) < 70);
            assertEquals(World.GROUND_Y + 1, mob.getLocation().getBlockY());
            // The cast assumes that every spring mob spawned here is an animal.
            assertEquals(mob.getType() == EntityType.BEE, ((Animals) mob).isAdult());
        }
    }

    @Test
    void winterMobsKeepToTheirBiomes() throws Exception {
        startWithCertainSpawns();
        run("/ns set winter");
        // 6000 winter ticks give the timer room to spawn several times.
        run("tick 6000");
        assertFalse(world.getEntities().isEmpty());
        for (LivingEntity mob : world.getEntities()) {
            // Polar bears and foxes need snowy or taiga biomes; the world is plains.
            assertTrue(Set.of(EntityType.STRAY, EntityType.WOLF).contains(mob.getType()), mob.getType().name());
        }
    }

    @Test
    void summerFishSpawnInTheSea() throws Exception {
        // The summer list is replaced by tropical fish only.
        write("mobs.yml", "chance: 100\nseasons:\n  SUMMER:\n    ALL: [TROPICAL_FISH]\n");
        start();
        eachLoadedColumn((x, z) -> {
            // Every loaded column becomes ocean with a water surface, so the fish have a place to
            // spawn.
            world.setBiome(x, z, Biome.OCEAN);
            world.getBlockAt(x, World.GROUND_Y, z).setType(Material.WATER);
        });
        run("/ns set summer");
        run("tick 20");
        assertFalse(world.getEntities().isEmpty());
        for (LivingEntity mob : world.getEntities()) {
            // Each fish must be in a water block.
            assertEquals(Material.WATER, mob.getLocation().getBlock().getType());
        }
    }

    private boolean naturalSpawnCancelled(EntityType type) {
        // The spawn reason is NATURAL, which the restriction applies to.
        CreatureSpawnEvent event = new CreatureSpawnEvent(new LivingEntity(type, player.getLocation()),
                CreatureSpawnEvent.SpawnReason.NATURAL);
        server.getPluginManager().callEvent(event);
        return event.isCancelled();
    }

    @Test
    void restrictedMobsAreHeldBackInTheirSeason() throws Exception {
        startWithCertainSpawns();
        assertFalse(naturalSpawnCancelled(EntityType.PARROT));
        run("/ns set winter");
        // The parrot passes in spring but is held back in winter, while the cow passes in winter
        // too.
        assertTrue(naturalSpawnCancelled(EntityType.PARROT));
        assertFalse(naturalSpawnCancelled(EntityType.COW));
    }

    @Test
    void publicCallsSpawnAndListSeasonalMobs() throws ReflectiveOperationException {
        start();
        SeasonalMobManager mobs = plugin.getSeasonalMobManager();
        Location near = new Location(world, 100.5, World.GROUND_Y + 1, 100.5);
        // A single call spawns one mob for the season given, within 15 blocks of the spot.
        mobs.spawnSeasonalMobNear(near, Season.SPRING);
        assertEquals(1, world.getEntities().size());
        LivingEntity mob = world.getEntities().get(0);
        assertTrue(mobs.isSeasonalMob(mob.getType(), Season.SPRING));
        assertTrue(mob.getLocation().distance(near) < 15);
        // The winter list comes back in a fixed order.
        assertEquals(List.of(EntityType.POLAR_BEAR, EntityType.STRAY, EntityType.WOLF, EntityType.FOX),
                mobs.getSeasonalMobs(Season.WINTER));
        assertFalse(mobs.isSeasonalMob(EntityType.FOX, Season.SUMMER));
    }
}

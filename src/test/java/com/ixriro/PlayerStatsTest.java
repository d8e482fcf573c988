/*
 * Tests the per-player seasonal statistics: what each event adds, achievements, saving and
 * loading, and rankings. Events are fired straight at the plugin manager. Each figure is filed
 * under the season current when the event fires, so tests set the season before acting.
 * Persistence is checked by quitting, stopping and starting again, then reading the figures back.
 */
package com.ixriro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixriro.managers.PlayerStatsManager;
import com.ixriro.models.Season;

import java.nio.file.Files;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityBreedEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PlayerStatsTest extends PluginTestBase {

    @BeforeEach
    void enable() throws ReflectiveOperationException {
        start();
    }

    private PlayerStatsManager.PlayerSeasonalStats stats(Player who) {
        return plugin.getPlayerStatsManager().getPlayerStats(who);
    }

    /** The player plants wheat seeds, as the server reports it: the block is already wheat. */
    private void plant(Player who, int x) {
        Block block = world.getBlockAt(x, World.GROUND_Y + 1, 0);
        block.setType(Material.WHEAT);
        // One placement with wheat seeds in hand counts both as a block placed and as a crop
        // planted.
        server.getPluginManager().callEvent(new BlockPlaceEvent(block, new ItemStack(Material.WHEAT_SEEDS), who));
    }

    @Test
    void actionsCountUnderTheCurrentSeason() {
        run("/ns set winter");
        plant(player, 3);
        // Breaking the wheat just planted counts as a harvest.
        server.getPluginManager().callEvent(new BlockBreakEvent(world.getBlockAt(3, World.GROUND_Y + 1, 0), player));
        LivingEntity zombie = world.spawnEntity(new Location(world, 5, World.GROUND_Y + 1, 5), EntityType.ZOMBIE);
        // Setting the killer credits the zombie's death to Steve.
        zombie.setKiller(player);
        server.getPluginManager().callEvent(new EntityDeathEvent(zombie));
        // Moving 10 blocks on x, then running 20 ticks, gives a distance of 10.0 and one second of
        // survival time.
        player.teleport(player.getLocation().add(10, 0, 0));
        run("tick 20");
        PlayerStatsManager.PlayerSeasonalStats stats = stats(player);
        assertEquals(1, stats.getBlocksPlaced(Season.WINTER));
        assertEquals(1, stats.getCropsPlanted(Season.WINTER));
        assertEquals(1, stats.getCropsHarvested(Season.WINTER));
        assertEquals(1, stats.getMobsKilledMap(Season.WINTER).get(EntityType.ZOMBIE));
        assertEquals(10.0, stats.getDistanceTraveled(Season.WINTER), 1e-9);
        assertEquals(1, stats.getSurvivalTime(Season.WINTER));
        // Spring stays at 0, since every action happened after the switch to winter.
        assertEquals(0, stats.getCropsPlanted(Season.SPRING));
    }

    @Test
    void anAchievementIsAwardedOnceAtItsThreshold() {
        // Marks where this test's shown lines begin, so earlier lines are not counted.
        int from = server.getShown().size();
        // 101 plantings go one past the threshold, and the unlock message must still appear
        // exactly once.
        for (int i = 0; i < 101; i++) {
            plant(player, i);
        }
        List<String> shown = server.getShown().subList(from, server.getShown().size());
        assertEquals(1, shown.stream().filter(line -> line.contains("Achievement Unlocked!")).count());
        assertTrue(shows(shown, "Spring Gardener"));
        assertTrue(stats(player).hasAchievement("spring_gardener"));
    }

    @Test
    void breedingInSpringAndBuildingInStormsOfEverySeasonEarnTheirAchievements() throws Exception {
        // Stops the plugin started by the @BeforeEach hook, so the weather file below is read by
        // the next start.
        host.stop();
        // A 100% precipitation chance in every season means each season change starts a storm, so
        // every planting below happens in one.
        write("weather.yml", "chanceOfPrecipitation:\n  SPRING: 100\n  SUMMER: 100\n  FALL: 100\n  WINTER: 100\n");
        start();
        LivingEntity cow = world.spawnEntity(player.getLocation(), EntityType.COW);
        // 25 breedings in the starting spring earn the breeding achievement.
        for (int i = 0; i < 25; i++) {
            server.getPluginManager().callEvent(new EntityBreedEvent(cow, player));
        }
        assertTrue(stats(player).hasAchievement("spring_breeder"));
        for (String season : List.of("spring", "summer", "fall", "winter")) {
            run("/ns set " + season);
            // One planting in each of the four seasons, each during a storm.
            plant(player, 1);
        }
        assertTrue(stats(player).hasAchievement("weather_resistant"));
    }

    @Test
    void statsAreSavedOnQuitAndDisableAndReadBackWithTheJoinSummary() throws Exception {
        for (int i = 0; i < 100; i++) {
            plant(player, i);
        }
        // Quitting writes the figures to player_stats.yml at once.
        server.quit(player);
        assertTrue(Files.readString(dataFolder().resolve("player_stats.yml")).contains("crops_planted: 100"));
        // The rejoined Steve is a new Player object; the figures must be found again after a full
        // stop and start.
        player = server.join("Steve", world);
        host.stop();
        start();
        assertEquals(100, stats(player).getCropsPlanted(Season.SPRING));
        // Within 20 ticks the join summary reports the one achievement earned by the 100
        // plantings.
        assertTrue(shows(run("tick 20"), "Achievements: 1"));
    }

    @Test
    void topRanksPlayersByTheChosenFigure() {
        Player alex = server.join("Alex", world);
        plant(alex, 1);
        plant(alex, 2);
        plant(player, 3);
        List<String> top = run("/stats top farming spring");
        // Alex, with 2 plantings, is ranked first with the gold medal line; Steve, with 1, comes
        // on the next line.
        int alexAt = top.indexOf("[Steve] §6🥇 §fAlex: 2");
        assertTrue(alexAt >= 0, top.toString());
        assertEquals("[Steve] §7🥈 §fSteve: 1", top.get(alexAt + 1));
        plugin.getPlayerStatsManager().updatePlayerLocation(player);
        // With a null season, the ranking is a list of plain "name: value" lines in descending
        // order. Alex still appears, at 0.
        assertEquals(List.of("Steve: 1", "Alex: 0"), plugin.getPlayerStatsManager().getTopPlayers("travel", null));
    }
}

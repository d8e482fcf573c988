/*
 * Tests the crop growth manager through its growth timer, block and structure growth events, and
 * its public calls. The tests that need non-default rates or restrictions write crops.yml or
 * config.yml before calling start(), so the plugin reads those files as it enables. Random
 * outcomes are either pinned by setting chances to 1.0 or measured over many tries against a
 * range.
 */
package com.ixriro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixriro.managers.CropGrowthManager;
import com.ixriro.models.Season;

import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.Ageable;
import org.bukkit.event.block.BlockGrowEvent;
import org.bukkit.event.world.StructureGrowEvent;
import org.junit.jupiter.api.Test;

class CropGrowthTest extends PluginTestBase {

    /**
     * Crops stand on the ground block, one above ground level.
     */
    private static final int CROP_Y = World.GROUND_Y + 1;

    private int age(Block block) {
        return ((Ageable) block.getBlockData()).getAge();
    }

    @Test
    void theGrowthTickAgesCropsAndCacti() throws Exception {
        // A large spring rate, so that a single growth tick ages some crops.
        write("crops.yml", "growth:\n  SPRING: 10.0\n");
        start();
        // Even x columns get wheat and odd x columns get cactus, so both crop kinds are spread
        // over every loaded chunk.
        eachLoadedColumn((x, z) -> world.getBlockAt(x, CROP_Y, z).setType(x % 2 == 0 ? Material.WHEAT : Material.CACTUS));
        run("tick 1");
        int[] aged = {0};
        int[] agedCacti = {0};
        int[] stacked = {0};
        eachLoadedColumn((x, z) -> {
            Block crop = world.getBlockAt(x, CROP_Y, z);
            aged[0] += crop.getType() == Material.WHEAT && age(crop) == 1 ? 1 : 0;
            agedCacti[0] += crop.getType() == Material.CACTUS && age(crop) > 0 ? 1 : 0;
            // Counts cacti with another cactus on top; it must stay 0, so one tick ages a cactus
            // without stacking a new block.
            stacked[0] += crop.getRelative(0, 1, 0).getType() == Material.CACTUS ? 1 : 0;
        });
        assertTrue(aged[0] > 0);
        assertTrue(agedCacti[0] > 0);
        assertEquals(0, stacked[0]);
    }

    private boolean grows(Block crop) {
        BlockState next = crop.getState();
        BlockGrowEvent event = new BlockGrowEvent(crop, next);
        server.getPluginManager().callEvent(event);
        return !event.isCancelled();
    }

    @Test
    void inWinterExposedCropsStopAndShelteredOnesFollowTheSeasonalRoll() throws Exception {
        // With condition-based winter growth off, a winter rate of 1.0 and a restriction of 1.0,
        // both outcomes are fixed: exposed wheat is always stopped and sheltered wheat always
        // passes the roll.
        write("crops.yml", "winterGrowth:\n  basedOnConditions: false\ngrowth:\n  WINTER: 1.0\n");
        write("config.yml", "crops:\n  winter-crop-restriction: 1.0\n");
        start();
        run("/ns set winter");
        Block exposed = world.getBlockAt(5, CROP_Y, 5);
        exposed.setType(Material.WHEAT);
        Block sheltered = world.getBlockAt(9, CROP_Y, 9);
        sheltered.setType(Material.WHEAT);
        // A stone block three above the wheat is enough to count as shelter.
        sheltered.getRelative(0, 3, 0).setType(Material.STONE);
        assertFalse(grows(exposed));
        assertTrue(grows(sheltered));
    }

    private int treesCancelled() {
        int cancelled = 0;
        // 200 tree-growth events at one spot; the result is the number that were cancelled.
        for (int i = 0; i < 200; i++) {
            StructureGrowEvent event = new StructureGrowEvent(new Location(world, 3, CROP_Y, 3));
            server.getPluginManager().callEvent(event);
            cancelled += event.isCancelled() ? 1 : 0;
        }
        return cancelled;
    }

    @Test
    void winterCutsTreeGrowthBack() throws ReflectiveOperationException {
        start();
        // In the starting spring no tree growth is cut.
        assertEquals(0, treesCancelled());
        run("/ns set winter");
        int cancelled = treesCancelled();
        // Between 121 and 194 of 200 cancelled, i.e. roughly 60% to 97%. Winter cuts most trees
        // back, but not all of them.
        assertTrue(cancelled > 120 && cancelled < 195, "cancelled " + cancelled);
    }

    @Test
    void publicCallsForceGrowthAndReportSeasons() throws ReflectiveOperationException {
        start();
        CropGrowthManager crops = plugin.getCropGrowthManager();
        Block wheat = world.getBlockAt(20, CROP_Y, 20);
        wheat.setType(Material.WHEAT);
        Block cane = world.getBlockAt(21, CROP_Y, 20);
        cane.setType(Material.SUGAR_CANE);
        Block bamboo = world.getBlockAt(19, CROP_Y, 20);
        bamboo.setType(Material.BAMBOO);
        // Two forced growths of one stage each take the wheat to age 2. The same calls also reach
        // the adjacent cane (age 2) and bamboo (age 1), and neither places a new block above
        // itself.
        crops.forceCropGrowth(wheat.getLocation(), 1);
        crops.forceCropGrowth(wheat.getLocation(), 1);
        assertEquals(2, age(wheat));
        assertEquals(2, age(cane));
        assertEquals(1, age(bamboo));
        assertEquals(Material.AIR, cane.getRelative(0, 1, 0).getType());
        assertEquals(Material.AIR, bamboo.getRelative(0, 1, 0).getType());
        // The default summer and spring modifiers for wheat are 2.6 and 1.5.
        assertEquals(2.6, crops.getGrowthModifier(Season.SUMMER, Material.WHEAT), 1e-9);
        assertEquals(1.5, crops.getGrowthModifier(Season.SPRING, Material.WHEAT), 1e-9);
        assertTrue(crops.isOptimalSeason(Material.POTATOES, Season.FALL));
        assertFalse(crops.isOptimalSeason(Material.COCOA, Season.FALL));
        // With the defaults, nether wart is the only crop listed for winter.
        assertEquals(Set.of(Material.NETHER_WART), crops.getCropsForSeason(Season.WINTER));
    }
}

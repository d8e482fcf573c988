package com.ixriro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TemperatureTest extends PluginTestBase {

    /** Under a clear sky: no season change starts rain. */
    @BeforeEach
    void enable() throws Exception {
        write("weather.yml", "chanceOfPrecipitation:\n  WINTER: 0\n  SUMMER: 0\n");
        start();
    }

    private double temperature() {
        return plugin.getTemperatureManager().getPlayerTemperature(player);
    }

    @Test
    void theActionBarShowsTemperatureAndSeasonAndComfortRegenerates() {
        // Spring plains before 6000: 18 + 2 + 2 - 5 + 15 x 0.25
        assertTrue(shows(run("tick 20"), "[Steve action bar] Temperature: 20.8°C | Spring"));
        // No regeneration was given beforehand, so this effect comes from the comfortable reading.
        assertNotNull(player.getPotionEffect(PotionEffectType.REGENERATION));
    }

    /** A clear winter night in the snow: 18 - 25 - 10 - 5 + 4 x 0.25 = -21. */
    private void freezingNight() {
        run("/ns set winter");
        world.setBiome(0, 0, Biome.SNOWY_PLAINS);
        world.setTime(18500);
        run("tick 20");
    }

    @Test
    void freezingDamagesAndSlowsAndKeepsAPotionsEffect() {
        // Regeneration for 900 ticks at amplifier 1, added before the cold, must still be there
        // after the freezing effects are applied.
        player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 900, 1, false, true));
        freezingNight();
        // The reading equals the freezingNight sum, and the 1e-9 tolerance absorbs floating-point
        // error.
        assertEquals(-21.0, temperature(), 1e-9);
        assertTrue(player.getHealth() < 20.0);
        // Amplifier 1 is slowness level II.
        assertEquals(1, player.getPotionEffect(PotionEffectType.SLOWNESS).getAmplifier());
        assertNotNull(player.getPotionEffect(PotionEffectType.REGENERATION));
    }

    @Test
    void aCreativePlayerIsSpared() {
        player.setGameMode(GameMode.CREATIVE);
        freezingNight();
        // The same freezing night as the test above, but health stays at the full 20.
        assertEquals(20.0, player.getHealth());
        assertNull(player.getPotionEffect(PotionEffectType.SLOWNESS));
    }

    @Test
    void burningHeatSetsFire() {
        // Summer desert by day in leather: 18 + 7 + 14 + 3 + 3.75 + 4 x 5
        run("/ns set summer");
        world.setBiome(0, 0, Biome.DESERT);
        world.setTime(6000);
        player.getInventory().setArmorContents(new ItemStack[] {new ItemStack(Material.LEATHER_BOOTS),
            new ItemStack(Material.LEATHER_LEGGINGS), new ItemStack(Material.LEATHER_CHESTPLATE),
            new ItemStack(Material.LEATHER_HELMET)});
        run("tick 20");
        // The setting gives 45.75, and the four leather pieces add 20 more, for 65.75.
        assertEquals(65.75, temperature(), 1e-9);
        assertTrue(player.getFireTicks() > 0);
        assertNotNull(player.getPotionEffect(PotionEffectType.SLOWNESS));
    }

    @Test
    void theNetherHasItsFixedValue() {
        // The nether world is a separate world of NETHER environment, so the plains biome and
        // clock of the default world no longer apply to the player.
        World nether = server.createWorld("world_nether", World.Environment.NETHER);
        player.teleport(new Location(nether, 0.5, 70, 0.5));
        run("tick 20");
        // The reading is compared exactly, with no tolerance.
        assertEquals(40.0, temperature());
    }

    @Test
    void toggletemperatureStopsTheUpdates() {
        // Updates are turned off before winter begins, so the cold never reaches the reading.
        run("/toggletemperature");
        run("/ns set winter");
        // 40 ticks is twice the wait the other tests use before they see an update.
        List<String> lines = run("tick 40");
        assertFalse(shows(lines, "action bar"));
        assertEquals(20.0, temperature());
    }
}

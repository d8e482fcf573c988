/*
 * Checks that the day-night manager stretches daylight by season and moves the calendar one day
 * per 24000-tick cycle. It also checks that a winter clear spell gives way to a storm, and that
 * with the cycle switched off in config the world clock runs unchanged. Each test starts the
 * plugin itself after writing any config it needs.
 */
package com.ixriro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DayNightCycleTest extends PluginTestBase {

    /** Plays one 24000-tick cycle and returns the ticks during which the sun was up. */
    private int sunUpTicks() {
        // A tick counts as sun-up when the world time is below 12000.
        int up = 0;
        for (int i = 0; i < 24000; i++) {
            server.tick(1);
            if (world.getTime() < 12000) {
                up++;
            }
        }
        return up;
    }

    @Test
    void seasonsStretchDayAndNightAndTheCalendarMovesOneDayACycle() throws ReflectiveOperationException {
        start();
        run("/ns set winter");
        run("tick 6000");
        // Winter daylight takes 8400 ticks, so the clock gains 12000/8400 ≈ 1.43 per tick: 6000
        // ticks bring it to about 8571.
        assertEquals(8571, world.getTime(), 30);
        // Day progress is the world time over the 12000-tick daylight span.
        assertEquals(world.getTime() / 12000.0, plugin.getDayNightCycleManager().getDayProgress(world), 1e-9);
        assertTrue(plugin.getDayNightCycleManager().isDay(world));
        run("/ns set winter");
        int day = plugin.getSeasonManager().getSeasonData(world).getDay();
        assertEquals(8400, sunUpTicks(), 20);
        assertEquals(day + 1, plugin.getSeasonManager().getSeasonData(world).getDay());
        run("/ns set summer");
        // Summer gives 15600 sun-up ticks out of each 24000.
        assertEquals(15600, sunUpTicks(), 20);
    }

    @Test
    void aWinterDaysClearSpellEndsOnceCutShort() throws Exception {
        // A winter precipitation chance of 0; the storm must still come once the clear spell ends.
        write("weather.yml", "chanceOfPrecipitation:\n  WINTER: 0\n");
        start();
        run("/ns set winter");
        // The 1200-tick clear spell runs out well within the next 1300 ticks.
        world.setWeatherDuration(1200);
        run("tick 1300");
        assertTrue(world.hasStorm());
    }

    @Test
    void switchedOffTheClockRunsAsTheServersOwn() throws Exception {
        write("config.yml", "general:\n  enable-day-night-cycle: false\n");
        start();
        run("/ns set winter");
        run("tick 6000");
        // With the cycle off, 6000 ticks advance the clock by exactly 6000.
        assertEquals(6000, world.getTime());
    }
}

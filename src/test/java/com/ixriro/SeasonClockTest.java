/*
 * Tests the season clock and its persistence: days counted from ticks, rollover into the next
 * season, restarts, setdate and the month-to-season mapping. It also covers weather rolled at
 * season changes, month names, and the enabled-worlds list. Files are written before start() when
 * a test needs a short calendar or fixed weather chances. All state is read back through the
 * world's SeasonData.
 */
package com.ixriro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixriro.models.Season;
import com.ixriro.models.SeasonData;

import org.bukkit.World;
import org.bukkit.event.weather.WeatherChangeEvent;
import org.junit.jupiter.api.Test;

class SeasonClockTest extends PluginTestBase {

    private SeasonData data() {
        return plugin.getSeasonManager().getSeasonData(world);
    }

    @Test
    void aDayPassesEach24000TicksAndTheSeasonRollsOverAfterDaysPerSeason() throws Exception {
        // Two days per season, so a season change happens within a few simulated days.
        write("calendar.yml", "daysPerMonth: 30\ndaysPerSeason: 2\n");
        start();
        // 24020 ticks is one full day plus a margin, which gives day 2. Another 24000 ticks reach
        // day 3 and cross into summer.
        run("tick 24020");
        assertEquals(2, data().getDay());
        assertEquals(Season.SPRING, data().getCurrentSeason());
        assertTrue(shows(run("tick 24000"), "Spring → Summer"));
        assertEquals(3, data().getDay());
        assertEquals(Season.SUMMER, data().getCurrentSeason());
    }

    @Test
    void aReEnableOrRestoreOnARunningClockStartsNoNewDay() throws ReflectiveOperationException {
        start();
        // 48020 ticks give day 3. Disabling and re-enabling the plugin must not add a day.
        run("tick 48020");
        assertEquals(3, data().getDay());
        server.getPluginManager().disablePlugin(plugin);
        server.getPluginManager().enablePlugin(plugin);
        run("tick 40");
        assertEquals(3, data().getDay());
        // A restore returns the date to 1/1/1, and the running clock does not add a day on top.
        run("/ns restoreworld");
        run("tick 40");
        assertTrue(shows(run("/ns getinfo"), "Date: 1/1/1"));
    }

    @Test
    void seasonsYmlKeepsSeasonDateAndSwitchesAcrossRestarts() throws ReflectiveOperationException {
        start();
        // Date, temperature switch and seasons switch are all set before the restart, so the next
        // start must read all three back.
        run("/ns setdate 15/06/2024");
        run("/ns toggletemperature");
        run("/ns disable");
        host.stop();
        start();
        assertEquals(Season.SUMMER, data().getCurrentSeason());
        assertEquals(15, data().getDay());
        assertEquals(6, data().getMonth());
        assertEquals(2024, data().getYear());
        assertFalse(data().isTemperatureEnabled());
        assertFalse(data().isEnabled());
    }

    @Test
    void setdateTakesTheSeasonOfItsMonth() throws ReflectiveOperationException {
        start();
        // The month-to-season table: December to February is winter, March to May spring, June to
        // August summer, September to November fall.
        String[] seasons = {"WINTER", "WINTER", "SPRING", "SPRING", "SPRING", "SUMMER", "SUMMER", "SUMMER",
            "FALL", "FALL", "FALL", "WINTER"};
        for (int month = 1; month <= 12; month++) {
            run("/ns setdate 1/" + month + "/2024");
            assertEquals(Season.valueOf(seasons[month - 1]), data().getCurrentSeason(), "month " + month);
        }
    }

    @Test
    void summerHoldsRainBackAndASeasonChangeRollsTheWeather() throws Exception {
        write("weather.yml", "chanceOfPrecipitation:\n  WINTER: 100\n  SUMMER: 0\n");
        start();
        // No spring chance is written, so spring rain must go through.
        WeatherChangeEvent springRain = new WeatherChangeEvent(world, true);
        server.getPluginManager().callEvent(springRain);
        assertFalse(springRain.isCancelled());
        // A 100% winter chance starts a storm at the change, lasting between 3000 and 7999 ticks.
        run("/ns set winter");
        assertTrue(world.hasStorm());
        assertTrue(world.getWeatherDuration() >= 3000 && world.getWeatherDuration() < 8000);
        run("/ns set summer");
        // A 0% summer chance ends the storm, and any later rain event is cancelled.
        assertFalse(world.hasStorm());
        WeatherChangeEvent summerRain = new WeatherChangeEvent(world, true);
        server.getPluginManager().callEvent(summerRain);
        assertTrue(summerRain.isCancelled());
    }

    @Test
    void noRollAtAChangeToSummerStartsRain() throws Exception {
        // Even with a 100% summer chance, a change to summer starts no rain.
        write("weather.yml", "chanceOfPrecipitation:\n  SUMMER: 100\n");
        start();
        run("/ns set summer");
        assertFalse(world.hasStorm());
    }

    @Test
    void monthNamesComeFromTheCalendar() throws ReflectiveOperationException {
        start();
        assertEquals("January", plugin.getCalendarManager().getMonthName(1));
        assertEquals("December", plugin.getCalendarManager().getMonthName(12));
        // A month past 12 falls back to "Month 13".
        assertEquals("Month 13", plugin.getCalendarManager().getMonthName(13));
    }

    @Test
    void onlyTheListedWorldsAreEnabled() throws Exception {
        // Only "world" is listed. The nether world and "World", which differs only in case, must
        // not be enabled.
        write("config.yml", "general:\n  enabled-worlds: [world]\n");
        start();
        assertTrue(plugin.isWorldEnabled(world));
        assertFalse(plugin.isWorldEnabled(server.createWorld("world_nether", World.Environment.NETHER)));
        assertFalse(plugin.isWorldEnabled(server.createWorld("World", World.Environment.NORMAL)));
    }
}

/*
 * Runs each player command as the joined player Steve and checks what it shows and the state it
 * leaves. Shown text is compared with colour codes stripped by shows(); state is read from the
 * world's SeasonData or from the plugin's managers. Every test starts a fresh plugin with an empty
 * data folder, so the world begins in spring on 1/1/1. The last test sends the commands from a
 * sender that only collects the lines.
 */
package com.ixriro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixriro.models.Season;
import com.ixriro.models.SeasonData;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CommandsTest extends PluginTestBase {

    @BeforeEach
    void enable() throws ReflectiveOperationException {
        start();
    }

    /**
     * Fetched again on each call, so an assertion sees the state left by the latest command.
     */
    private SeasonData data() {
        return plugin.getSeasonManager().getSeasonData(world);
    }

    @Test
    void enablingWritesConfigAndSetsEveryExecutor() {
        assertTrue(Files.isRegularFile(dataFolder().resolve("config.yml")));
        // The command name is the assertion message, so a missing executor fails by naming its
        // command.
        for (String name : List.of("season", "toggleseasoncolors", "toggletemperature", "ns", "stats", "effects")) {
            assertNotNull(plugin.getCommand(name).getExecutor(), name);
        }
    }

    @Test
    void seasonShowsTheWorldsSeasonAndDate() {
        List<String> lines = run("/season");
        assertTrue(shows(lines, "Current Season: Spring"));
        assertTrue(shows(lines, "Date: 1/1/1"));
        // On day 1 of a 90-day season (see "Day in Season: 1/90" below), 90 - 1 = 89 days remain.
        assertTrue(shows(lines, "Days until next season: 89"));
    }

    @Test
    void nsSetChangesTheSeason() {
        assertTrue(shows(run("/ns set winter"), "Season changed to Winter!"));
        assertEquals(Season.WINTER, data().getCurrentSeason());
        assertTrue(shows(run("/ns set monsoon"), "Invalid season!"));
    }

    @Test
    void nsSetdateSetsTheDateAndRefusesOtherFormats() {
        // The reply drops the month's leading zero, so "06" comes back as "6". A June date also
        // moves the season to summer.
        assertTrue(shows(run("/ns setdate 15/06/2024"), "Date changed to 15/6/2024!"));
        assertEquals(Season.SUMMER, data().getCurrentSeason());
        assertEquals(2024, data().getYear());
        // Dashes are refused as a separator. 31/01 is refused because the calendar in use caps a
        // day at 30.
        assertTrue(shows(run("/ns setdate 15-06-2024"), "Invalid date format! Use: dd/mm/yyyy"));
        assertTrue(shows(run("/ns setdate 31/01/2024"), "Day must be between 1 and 30!"));
    }

    @Test
    void nsNextseasonAdvances() {
        assertTrue(shows(run("/ns nextseason"), "Season advanced to Summer!"));
    }

    @Test
    void nsDisableTurnsSeasonsOff() {
        assertTrue(shows(run("/ns disable"), "Seasons disabled in this world!"));
        assertFalse(data().isEnabled());
    }

    @Test
    void nsRestoreworldGoesBackToDefaults() {
        // Winter is set first, so the restore has something to undo.
        run("/ns set winter");
        assertTrue(shows(run("/ns restoreworld"), "World restored to default state!"));
        assertEquals(Season.SPRING, data().getCurrentSeason());
    }

    @Test
    void nsToggletemperatureSwitchesTheWorld() {
        assertTrue(shows(run("/ns toggletemperature"), "Temperature system disabled in this world!"));
        // The second call flips the switch back, so the order of these two checks matters.
        assertTrue(shows(run("/ns toggletemperature"), "Temperature system enabled in this world!"));
    }

    @Test
    void nsGetinfoShowsTheCalendar() {
        List<String> lines = run("/ns getinfo");
        assertTrue(shows(lines, "Day in Season: 1/90"));
        assertTrue(shows(lines, "Seasons Enabled: Yes"));
    }

    @Test
    void nsInstallRefusesAnUnknownGenerator() {
        assertTrue(shows(run("/ns install tectonic"), "Unknown generator! Available: terralith"));
    }

    @Test
    void toggleseasoncolorsFlipsTheColoursOfSeasonNames() {
        assertTrue(shows(run("/toggleseasoncolors"), "Season colors have been disabled!"));
        // The whole line is compared, including the "[Steve] " prefix, because the colour codes
        // are what is tested. The §7 label colour stays, and only the §a before Spring comes and
        // goes.
        assertTrue(run("/season").contains("[Steve] §7Current Season: Spring"));
        assertTrue(shows(run("/toggleseasoncolors"), "Season colors have been enabled!"));
        assertTrue(run("/season").contains("[Steve] §7Current Season: §aSpring"));
    }

    @Test
    void toggletemperatureStopsThePlayersDisplay() {
        assertTrue(shows(run("/toggletemperature"), "Temperature display has been disabled!"));
        assertFalse(plugin.getTemperatureManager().isTemperatureEnabled(player));
    }

    @Test
    void statsShowsFiguresAchievementsSeasonsAndLeaders() {
        // 60 ticks at 20 ticks a second give the 3 seconds that /stats and the survival ranking
        // both report.
        run("tick 60");
        assertTrue(shows(run("/stats"), "Survival Time: 3s"));
        assertTrue(shows(run("/stats achievements"), "Progress: 0/11"));
        assertTrue(shows(run("/stats season winter"), "Winter Statistics"));
        List<String> top = run("/stats top survival all");
        assertTrue(shows(top, "Top Players - Survival (All Seasons)"));
        assertTrue(shows(top, "Steve: 3"));
    }

    @Test
    void effectsToggleStatusSpawnAndTransition() {
        assertTrue(shows(run("/effects toggle"), "Seasonal Effects Disabled"));
        assertTrue(shows(run("/effects status"), "Personal Effects: Disabled"));
        List<String> bloom = run("/effects spawn bloom");
        assertTrue(shows(bloom, "Spawned the spring bloom effect."));
        // The server reports each particle burst as a "[particle] TYPE xCOUNT" line.
        assertTrue(shows(bloom, "[particle] CHERRY_LEAVES x20"));
        List<String> transition = run("/effects transition spring winter");
        assertTrue(shows(transition, "Season Transition"));
        assertTrue(shows(transition, "Playing transition effect: Spring → Winter"));
        // A transition from a season to itself is refused.
        assertTrue(shows(run("/effects transition spring spring"), "From and to seasons cannot be the same!"));
    }

    @Test
    void consoleIsRefused() {
        // console::add acts as the command sender, so every reply lands in the list.
        List<String> console = new ArrayList<>();
        // Each of the six entries must be refused. "ns getinfo" carries its subcommand in the same
        // dispatched line.
        for (String name : List.of("season", "toggleseasoncolors", "toggletemperature", "ns getinfo", "stats", "effects")) {
            server.dispatchCommand(console::add, name);
        }
        // Exactly six refusals, one for each command sent.
        assertEquals(6, console.stream().filter(line -> line.contains("can only be used by players")).count());
    }
}

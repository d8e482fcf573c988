/*
 * Keeps the season and calendar state of each world in a map backed by seasons.yml, and drives
 * that state with two repeating scheduler tasks started by startSeasonTick. The first task
 * advances a world's day once its full time has moved 24000 ticks past the last recorded advance.
 * It then plays a transition effect if the season changed, recolors biomes, rolls weather from
 * weather.yml and saves. The second task samples random surface blocks in loaded chunks, freezing
 * water in winter and melting ice in spring. The command methods change the same SeasonData
 * objects and save, and getSeasonData creates default data for worlds seen for the first time.
 */
package com.ixriro.managers;

import com.ixriro.IxriRoPlugin;
import com.ixriro.models.Season;
import com.ixriro.models.SeasonData;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.scheduler.BukkitRunnable;

public class SeasonManager {
    private final IxriRoPlugin plugin;
    /**
     * Keyed by world name. Entries come from loadData or are created lazily by getSeasonData, and
     * saveData writes every entry.
     */
    private final Map<String, SeasonData> worldSeasons;
    /**
     * Holds the world full time of the last day advance. It is kept in memory only and is never
     * saved.
     */
    private final Map<String, Long> lastCheckedTime;
    private final File dataFile;
    /**
     * Also keeps sections for worlds that have no map entry. saveData leaves those untouched, and
     * only restoreWorld removes a section.
     */
    private FileConfiguration dataConfig;
    /**
     * Read once here. This class never reads weather.yml again.
     */
    private final FileConfiguration weatherConfig;
    private final Random random;

    public SeasonManager(IxriRoPlugin plugin) {
        this.plugin = plugin;
        this.worldSeasons = new HashMap<>();
        this.lastCheckedTime = new HashMap<>();
        this.dataFile = new File(plugin.getDataFolder(), "seasons.yml");
        this.weatherConfig = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "weather.yml"));
        this.random = new Random();
        loadData();
    }

    /**
     * Each call schedules two more timers. It must therefore be called once, or days would advance
     * several times per check.
     */
    public void startSeasonTick() {
        new BukkitRunnable() {
            @Override
            public void run() {
                for (World world : plugin.getServer().getWorlds()) {
                    if (!plugin.isWorldEnabled(world))
                        continue;
                    SeasonData data = getSeasonData(world);
                    if (!data.isEnabled())
                        continue;
                    long currentTime = world.getFullTime();
                    long lastTime = lastCheckedTime.computeIfAbsent(world.getName(), key -> currentTime);

                    // One Minecraft day is 24000 ticks. The timestamps are only held in memory, so
                    // a world not yet seen since the start or /ns restoreworld counts its day from
                    // the full time of its first check.
                    if (currentTime - lastTime >= 24000) {
                        // The season is captured before advanceDay so the transition check can
                        // compare the old season with the new one.
                        Season oldSeason = data.getCurrentSeason();
                        data.advanceDay();
                        playTransitionIfNeeded(world, oldSeason, data.getCurrentSeason());
                        applySeasonEffects(world, data);
                        // The timestamp is set to the time of the check, not to lastTime + 24000,
                        // so extra ticks are dropped. For example, with a start at 0 and a check
                        // at 24019, the next advance comes at 48019. Only one day advances per
                        // check, even after a long skip.
                        lastCheckedTime.put(world.getName(), currentTime);
                        saveData();
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, 20L);

        new BukkitRunnable() {
            @Override
            public void run() {
                for (World world : plugin.getServer().getWorlds()) {
                    if (!plugin.isWorldEnabled(world))
                        continue;
                    SeasonData data = getSeasonData(world);
                    if (!data.isEnabled())
                        continue;
                    Season season = data.getCurrentSeason();
                    // Summer and fall change no blocks.
                    if (season == Season.WINTER) {
                        freezeWaterInWorld(world);
                    } else if (season == Season.SPRING) {
                        meltIceInWorld(world);
                    }
                }
            }
        }.runTaskTimer(plugin, 100L, 200L);
    }

    /**
     * Resets the day-in-season to 1 but leaves day, month and year as they were. Biome colors and
     * weather are reapplied even when the season is unchanged.
     */
    public void setSeason(World world, Season season) {
        SeasonData data = getSeasonData(world);
        Season oldSeason = data.getCurrentSeason();
        data.setCurrentSeason(season);
        data.setCurrentDayInSeason(1);
        playTransitionIfNeeded(world, oldSeason, season);
        applySeasonEffects(world, data);
        saveData();
    }

    public void nextSeason(World world) {
        SeasonData data = getSeasonData(world);
        Season oldSeason = data.getCurrentSeason();
        data.setCurrentSeason(data.getCurrentSeason().next());
        data.setCurrentDayInSeason(1);
        playTransitionIfNeeded(world, oldSeason, data.getCurrentSeason());
        applySeasonEffects(world, data);
        saveData();
    }

    /**
     * Maps months 3–5 to spring, 6–8 to summer and 9–11 to fall. Any other value, including 12, 0
     * or 13, becomes winter. Unlike setSeason, this plays no transition, applies no effects and
     * keeps dayInSeason.
     */
    public void setDate(World world, int day, int month, int year) {
        SeasonData data = getSeasonData(world);
        data.setDay(day);
        data.setMonth(month);
        data.setYear(year);

        // Determine season based on month
        if (month >= 3 && month <= 5) {
            data.setCurrentSeason(Season.SPRING);
        } else if (month >= 6 && month <= 8) {
            data.setCurrentSeason(Season.SUMMER);
        } else if (month >= 9 && month <= 11) {
            data.setCurrentSeason(Season.FALL);
        } else {
            data.setCurrentSeason(Season.WINTER);
        }

        saveData();
    }

    /**
     * Both timer tasks skip worlds whose data is disabled.
     */
    public void disableSeasons(World world) {
        SeasonData data = getSeasonData(world);
        data.setEnabled(false);
        saveData();
    }

    public void toggleTemperature(World world) {
        SeasonData data = getSeasonData(world);
        data.setTemperatureEnabled(!data.isTemperatureEnabled());
        saveData();
    }

    private void applySeasonEffects(World world, SeasonData data) {
        Season season = data.getCurrentSeason();
        plugin.getBiomeColorManager().updateBiomeColors(world, season);
        updateWeather(world, season);
    }

    /**
     * Nothing plays when the season is unchanged, when there is no effects manager, or when the
     * config flag is false (it defaults to true).
     */
    private void playTransitionIfNeeded(World world, Season oldSeason, Season newSeason) {
        if (oldSeason == newSeason || plugin.getSeasonalEffectsManager() == null) {
            return;
        }
        if (!plugin.getConfig().getBoolean("effects.enable-season-transitions", true)) {
            return;
        }
        plugin.getSeasonalEffectsManager().playSeasonTransitionEffect(world, oldSeason, newSeason);
    }

    private void updateWeather(World world, Season season) {
        // The defaults apply when weather.yml has no value for this season.
        int chanceOfPrecipitation = weatherConfig.getInt("chanceOfPrecipitation." + season.name(),
                defaultPrecipitationChance(season));
        // The roll is 0 to 99, so the chance is a percentage. For example, chance 80 rains on rolls
        // 0 to 79.
        int roll = random.nextInt(100);
        if (roll < chanceOfPrecipitation) {
            world.setStorm(true);
            world.setWeatherDuration(plugin.getConfig().getInt("weather.storm-duration-min", 3000)
                    + random.nextInt(Math.max(plugin.getConfig().getInt("weather.storm-duration-random", 5000), 1)));
            if (season == Season.SUMMER
                    && random.nextDouble() < plugin.getConfig().getDouble("weather.summer-thunder-chance", 0.15)) {
                world.setThundering(true);
            } else {
                world.setThundering(false);
            }
        } else if (world.hasStorm() && random.nextInt(100) >= chanceOfPrecipitation) {
            world.setStorm(false);
            world.setThundering(false);
            world.setClearWeatherDuration(plugin.getConfig().getInt("weather.clear-duration", 12000));
        }
    }

    private int defaultPrecipitationChance(Season season) {
        switch (season) {
            case SPRING:
                return 60;
            case SUMMER:
                return 10;
            case FALL:
                return 50;
            case WINTER:
                return 80;
            default:
                return 30;
        }
    }

    /**
     * Picks up to 5 chunks at random with replacement, so the same chunk can repeat. It tests 10
     * columns in each, for at most 50 samples per run. Water freezes only when its biome allows
     * it, air is directly above, and its sky light is above 10.
     */
    private void freezeWaterInWorld(World world) {
        if (!plugin.getConfig().getBoolean("seasons.winter.freeze-water", true))
            return;
        Chunk[] chunks = world.getLoadedChunks();
        if (chunks.length == 0)
            return;
        int toFreeze = Math.min(5, chunks.length);
        for (int i = 0; i < toFreeze; i++) {
            Chunk chunk = chunks[random.nextInt(chunks.length)];
            for (int j = 0; j < 10; j++) {
                // Shifting by 4 turns a chunk coordinate into a block coordinate. For example,
                // chunk -2 gives -32, so x falls between -32 and -17.
                int x = (chunk.getX() << 4) + random.nextInt(16);
                int z = (chunk.getZ() << 4) + random.nextInt(16);
                Block block = world.getBlockAt(x, world.getHighestBlockYAt(x, z), z);
                if (block.getType() == Material.WATER
                        && plugin.getBiomeColorManager().shouldFreezeInWinter(block.getBiome())) {
                    Block above = block.getRelative(0, 1, 0);
                    if (above.getType() == Material.AIR) {
                        if (block.getLightFromSky() > 10) {
                            block.setType(Material.ICE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Mirrors freezeWaterInWorld with up to 3 chunks and 5 columns each, so at most 15 samples. It
     * has no biome check, and the "melt-snow" flag gates ice melting.
     */
    private void meltIceInWorld(World world) {
        if (!plugin.getConfig().getBoolean("seasons.spring.melt-snow", true))
            return;
        Chunk[] chunks = world.getLoadedChunks();
        if (chunks.length == 0)
            return;
        int toMelt = Math.min(3, chunks.length);
        for (int i = 0; i < toMelt; i++) {
            Chunk chunk = chunks[random.nextInt(chunks.length)];
            for (int j = 0; j < 5; j++) {
                int x = (chunk.getX() << 4) + random.nextInt(16);
                int z = (chunk.getZ() << 4) + random.nextInt(16);
                Block block = world.getBlockAt(x, world.getHighestBlockYAt(x, z), z);
                if (block.getType() == Material.ICE) {
                    Block above = block.getRelative(0, 1, 0);
                    if (above.getType() == Material.AIR) {
                        if (block.getLightFromSky() > 10) {
                            block.setType(Material.WATER);
                        }
                    }
                }
            }
        }
    }

    /**
     * The saved section is cleared before saveData, so the save does not write it back, since the
     * world no longer has a map entry. The next getSeasonData recreates default data, and the next
     * tick restarts day counting from that moment.
     */
    public void restoreWorld(World world) {
        dataConfig.set(world.getName(), null);
        lastCheckedTime.remove(world.getName());
        worldSeasons.remove(world.getName());
        saveData();
    }

    /**
     * Re-parses the file and replaces the entry of each world found in it. Worlds that exist only
     * in memory keep their data. A season name that can't be read falls back to SPRING. The other
     * fields default to 1, and the enabled flags default to true.
     */
    public void loadData() {
        if (!dataFile.exists()) {
            try {
                // createNewFile does not create the data folder. If the folder is missing, the
                // exception is printed and an empty configuration is loaded.
                dataFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        dataConfig = YamlConfiguration.loadConfiguration(dataFile);
        for (String worldName : dataConfig.getKeys(false)) {
            SeasonData data = new SeasonData();
            try {
                String seasonStr = dataConfig.getString(worldName + ".season", "SPRING");
                data.setCurrentSeason(Season.valueOf(seasonStr));
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Invalid season name in config for world " + worldName
                        + ", defaulting to SPRING");
                data.setCurrentSeason(Season.SPRING);
            }
            data.setYear(dataConfig.getInt(worldName + ".year", 1));
            data.setMonth(dataConfig.getInt(worldName + ".month", 1));
            data.setDay(dataConfig.getInt(worldName + ".day", 1));
            data.setCurrentDayInSeason(dataConfig.getInt(worldName + ".dayInSeason", 1));
            data.setEnabled(dataConfig.getBoolean(worldName + ".enabled", true));
            data.setTemperatureEnabled(dataConfig.getBoolean(worldName + ".temperatureEnabled", true));
            configureCalendar(data);
            worldSeasons.put(worldName, data);
        }
    }

    /**
     * Copies every map entry into dataConfig and then writes the whole file. A failed write is
     * only printed, so the in-memory state stays ahead of the file.
     */
    public void saveData() {
        for (Map.Entry<String, SeasonData> entry : worldSeasons.entrySet()) {
            String worldName = entry.getKey();
            SeasonData data = entry.getValue();
            dataConfig.set(worldName + ".season", data.getCurrentSeason().name());
            dataConfig.set(worldName + ".year", data.getYear());
            dataConfig.set(worldName + ".month", data.getMonth());
            dataConfig.set(worldName + ".day", data.getDay());
            dataConfig.set(worldName + ".dayInSeason", data.getCurrentDayInSeason());
            dataConfig.set(worldName + ".enabled", data.isEnabled());
            dataConfig.set(worldName + ".temperatureEnabled", data.isTemperatureEnabled());
        }
        try {
            dataConfig.save(dataFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Never returns null. A new entry goes into the map at once but reaches the file only on the
     * next saveData.
     */
    public SeasonData getSeasonData(World world) {
        return worldSeasons.computeIfAbsent(world.getName(), key -> {
            SeasonData data = new SeasonData();
            configureCalendar(data);
            return data;
        });
    }

    /**
     * With no calendar manager, SeasonData keeps its own defaults. The days per month follow the
     * entry's current month.
     */
    private void configureCalendar(SeasonData data) {
        if (plugin.getCalendarManager() == null)
            return;
        data.setDaysPerMonth(plugin.getCalendarManager().getDaysInMonth(data.getMonth()));
        data.setDaysInSeason(plugin.getCalendarManager().getDaysInSeason());
    }
}

package com.ixriro.managers;

import com.ixriro.IxriRoPlugin;
import com.ixriro.models.Season;
import com.ixriro.models.SeasonData;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.World;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Once a second, sets each managed world's clock from its position in the seasonal day/night
 * cycle, so that the sun is up (0-11999) for the season's day length and down (12000-23999) for
 * its night length, and applies daytime weather tweaks.
 */
public class DayNightCycleManager {

    private final IxriRoPlugin plugin;
    
    // Season-specific day/night durations (in ticks)
    private final Map<Season, Integer> dayLengths;
    private final Map<Season, Integer> nightLengths;
    
    // Per-world position in the seasonal cycle, in ticks of play, as the clock was last set
    private final Map<String, Long> worldTimeOffsets;
    /**
     * A world absent from this map counts as managed.
     */
    private final Map<String, Boolean> worldsManaged;
    
    // Default Minecraft values
    private static final int STANDARD_DAY_LENGTH = 12000; // 10 minutes
    private static final int STANDARD_NIGHT_LENGTH = 12000; // 10 minutes
    private static final int FULL_CYCLE = 24000;
    private static final int UPDATE_PERIOD = 20;
    
    public DayNightCycleManager(IxriRoPlugin plugin) {
        this.plugin = plugin;
        this.dayLengths = new HashMap<>();
        this.nightLengths = new HashMap<>();
        this.worldTimeOffsets = new HashMap<>();
        this.worldsManaged = new HashMap<>();
        
        initializeDayNightLengths();
        startDayNightCycle();
    }

    /**
     * Config values are minutes. The defaults give 8400/15600 ticks in winter and 15600/8400 in
     * summer, and each default pair sums to 24000.
     */
    private void initializeDayNightLengths() {
        // Winter: Short days, long nights
        dayLengths.put(Season.WINTER, minutesToTicks(plugin.getConfig().getInt("day-night.winter-day-length", 7)));
        nightLengths.put(Season.WINTER, minutesToTicks(plugin.getConfig().getInt("day-night.winter-night-length", 13)));
        
        // Spring: Balanced days and nights
        dayLengths.put(Season.SPRING, minutesToTicks(plugin.getConfig().getInt("day-night.spring-day-length", 10)));
        nightLengths.put(Season.SPRING, minutesToTicks(plugin.getConfig().getInt("day-night.spring-night-length", 10)));
        
        // Summer: Long days, short nights
        dayLengths.put(Season.SUMMER, minutesToTicks(plugin.getConfig().getInt("day-night.summer-day-length", 13)));
        nightLengths.put(Season.SUMMER, minutesToTicks(plugin.getConfig().getInt("day-night.summer-night-length", 7)));
        
        // Fall: Balanced, slightly shorter days
        dayLengths.put(Season.FALL, minutesToTicks(plugin.getConfig().getInt("day-night.fall-day-length", 9)));
        nightLengths.put(Season.FALL, minutesToTicks(plugin.getConfig().getInt("day-night.fall-night-length", 11)));
    }

    /**
     * 1200 ticks is 60 s at 20 tps. Zero or negative minutes become 1 minute, so no length is ever
     * 0.
     */
    private int minutesToTicks(int minutes) {
        return Math.max(1, minutes) * 1200; // 1 minute = 1200 ticks
    }

    /**
     * Runs every 20 ticks with no delay, and only for worlds that are enabled and have season data
     * enabled.
     */
    private void startDayNightCycle() {
        new BukkitRunnable() {
            @Override
            public void run() {
                for (World world : plugin.getServer().getWorlds()) {
                    if (!plugin.isWorldEnabled(world)) continue;
                    
                    SeasonData seasonData = plugin.getSeasonManager().getSeasonData(world);
                    if (!seasonData.isEnabled()) continue;
                    
                    if (shouldManageDayNightCycle(world)) {
                        updateWorldTime(world, seasonData.getCurrentSeason());
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, UPDATE_PERIOD); // Run every second
    }

    private boolean shouldManageDayNightCycle(World world) {
        if (!plugin.getConfig().getBoolean("general.enable-day-night-cycle", true)) {
            return false;
        }
        
        return worldsManaged.getOrDefault(world.getName(), true);
    }

    private void updateWorldTime(World world, Season currentSeason) {
        long currentTime = world.getFullTime();
        long timeOfDay = currentTime % FULL_CYCLE;
        
        // Get seasonal durations
        int dayLength = dayLengths.get(currentSeason);
        int nightLength = nightLengths.get(currentSeason);
        int totalCycle = dayLength + nightLength;
        
        // While the clock stands one run's ticks past where this manager set it, the seasonal
        // position moves on by those ticks. Otherwise (first run, a season change, a time set
        // elsewhere) the position is read back from the clock.
        String worldName = world.getName();
        Long offset = worldTimeOffsets.get(worldName);
        long lastSetTime = currentTime - UPDATE_PERIOD;
        long seasonalTime;
        long dayStart;
        if (offset != null && lastSetTime % FULL_CYCLE == toClockTime(offset, dayLength, nightLength)) {
            seasonalTime = offset + UPDATE_PERIOD;
            dayStart = lastSetTime - (lastSetTime % FULL_CYCLE);
        } else {
            seasonalTime = calculateSeasonalTime(timeOfDay, dayLength, nightLength);
            dayStart = currentTime - timeOfDay;
        }
        
        // A finished seasonal cycle is one day of the clock, so the calendar moves one day
        if (seasonalTime >= totalCycle) {
            seasonalTime -= totalCycle;
            dayStart += FULL_CYCLE;
        }
        worldTimeOffsets.put(worldName, seasonalTime);
        // setFullTime, unlike setTime, may step back the few ticks that the clock ran ahead during
        // a long night without skipping into the next day
        world.setFullTime(dayStart + toClockTime(seasonalTime, dayLength, nightLength));
        
        // Apply seasonal effects based on time of day
        applySeasonalTimeEffects(world, currentSeason, timeOfDay, STANDARD_DAY_LENGTH, STANDARD_NIGHT_LENGTH);
    }

    /**
     * The inverse of calculateSeasonalTime: the seasonal day maps onto clock 0-11999 and the night
     * onto 12000-23999. Example in winter: 16200 maps to 12000 + 7800 / 15600 x 12000 = 18000.
     */
    private long toClockTime(long seasonalTime, int dayLength, int nightLength) {
        if (seasonalTime < dayLength) {
            return seasonalTime * STANDARD_DAY_LENGTH / dayLength;
        }
        return STANDARD_DAY_LENGTH + (seasonalTime - dayLength) * STANDARD_NIGHT_LENGTH / nightLength;
    }

    /**
     * Standard day is 0-11999 and night is 12000-23999, each stretched to the seasonal length.
     * Example in winter: 18000 maps to 8400 + 0.5 x 15600 = 16200. If the lengths sum to more than
     * 24000, the result can pass one full cycle.
     */
    private long calculateSeasonalTime(long timeOfDay, int dayLength, int nightLength) {
        // Map the standard day/night cycle to seasonal durations
        boolean isDay = timeOfDay < STANDARD_DAY_LENGTH; // Standard day time
        
        if (isDay) {
            // Map 0-12000 to 0-dayLength
            double dayProgress = (double) timeOfDay / STANDARD_DAY_LENGTH;
            return (long) (dayProgress * dayLength);
        } else {
            // Map 12000-24000 to dayLength-(dayLength+nightLength)
            double nightProgress = (double) (timeOfDay - STANDARD_DAY_LENGTH) / STANDARD_NIGHT_LENGTH;
            return dayLength + (long) (nightProgress * nightLength);
        }
    }

    /**
     * Daytime is the clock's 0-11999, while the sun is up.
     */
    private void applySeasonalTimeEffects(World world, Season season, long timeOfDay, int dayLength, int nightLength) {
        // Apply special effects based on season and time of day
        switch (season) {
            case WINTER:
                if (timeOfDay < dayLength) {
                    // Winter daytime weather effects
                    applyWinterDayEffects(world);
                }
                break;
                
            case SUMMER:
                if (timeOfDay < dayLength) {
                    // Summer daytime weather effects
                    applySummerDayEffects(world);
                }
                break;
                
            case SPRING:
                if (timeOfDay < dayLength) {
                    applySpringDayEffects(world);
                }
                break;
                
            case FALL:
                if (timeOfDay < dayLength) {
                    applyFallDayEffects(world);
                }
                break;
        }
    }

    private void applyWinterDayEffects(World world) {
        // While clear in winter, each second has a 10% chance of shortening a remaining clear
        // spell longer than 1200 ticks to 1200 ticks.
        if (world.isClearWeather() && plugin.getSeasonManager().getSeasonData(world).getCurrentSeason() == Season.WINTER) {
            // Occasionally cut the clear spell short so the weather changes sooner
            if (world.getWeatherDuration() > 1200 && Math.random() < 0.1) {
                world.setWeatherDuration(1200); // 1 minute
            }
        }
    }

    private void applySummerDayEffects(World world) {
        // While storming on a summer day, each second has a 20% chance to clear the storm for 6000
        // ticks.
        if (world.hasStorm() && Math.random() < 0.2) {
            // Less stormy during summer days
            world.setStorm(false);
            world.setClearWeatherDuration(6000); // 5 minutes
        }
    }

    private void applySpringDayEffects(World world) {
        // No spring-specific effects
    }

    private void applyFallDayEffects(World world) {
        // No fall-specific effects
    }

    // Public API methods
    public void enableDayNightManagement(World world) {
        worldsManaged.put(world.getName(), true);
    }

    /**
     * Disabling also drops the world's offset entry through resetWorldTime.
     */
    public void disableDayNightManagement(World world) {
        worldsManaged.put(world.getName(), false);
        resetWorldTime(world);
    }

    public void resetWorldTime(World world) {
        long currentTime = world.getTime();
        long timeOfDay = currentTime % FULL_CYCLE;
        
        // The value written equals the current time, so the clock stays where management left it.
        world.setTime(currentTime - (currentTime % FULL_CYCLE) + timeOfDay);
        
        worldTimeOffsets.remove(world.getName());
    }

    /**
     * The standard fallbacks apply only to a season never stored. The constructor stores all four.
     */
    public int getDayLength(Season season) {
        return dayLengths.getOrDefault(season, STANDARD_DAY_LENGTH);
    }

    public int getNightLength(Season season) {
        return nightLengths.getOrDefault(season, STANDARD_NIGHT_LENGTH);
    }

    /**
     * Accepts 1-23999 ticks and ignores any other value without error. Lengths loaded from config
     * have no upper cap.
     */
    public void setDayLength(Season season, int ticks) {
        if (ticks > 0 && ticks < FULL_CYCLE) {
            dayLengths.put(season, ticks);
        }
    }

    public void setNightLength(Season season, int ticks) {
        if (ticks > 0 && ticks < FULL_CYCLE) {
            nightLengths.put(season, ticks);
        }
    }

    public String getDayNightInfo(Season season) {
        int dayLength = getDayLength(season);
        int nightLength = getNightLength(season);
        
        double dayMinutes = dayLength / 1200.0;
        double nightMinutes = nightLength / 1200.0;
        
        return String.format("Day: %.1f min, Night: %.1f min", dayMinutes, nightMinutes);
    }

    // Helpers for external integration
    public boolean isDay(World world) {
        // The sun is up while the time of day is below 12000, in every season.
        long timeOfDay = world.getTime() % FULL_CYCLE;
        
        return timeOfDay < STANDARD_DAY_LENGTH;
    }

    public boolean isNight(World world) {
        return !isDay(world);
    }

    /**
     * Returns 1.0 for the whole night. Example: time 6000 gives 0.5, as the clock runs evenly
     * through each season's day.
     */
    public double getDayProgress(World world) {
        long timeOfDay = world.getTime() % FULL_CYCLE;
        
        if (timeOfDay < STANDARD_DAY_LENGTH) {
            return (double) timeOfDay / STANDARD_DAY_LENGTH;
        }
        return 1.0;
    }

    public double getNightProgress(World world) {
        long timeOfDay = world.getTime() % FULL_CYCLE;
        
        if (timeOfDay >= STANDARD_DAY_LENGTH) {
            return (double) (timeOfDay - STANDARD_DAY_LENGTH) / STANDARD_NIGHT_LENGTH;
        }
        return 0.0;
    }

    /**
     * Day jumps to this day's dusk at 12000, and night jumps to the start of the next cycle.
     */
    public void skipToNextTimeOfDay(World world) {
        long currentTime = world.getTime();
        
        if (isDay(world)) {
            // Skip to end of day
            long timeToSkip = (currentTime - (currentTime % FULL_CYCLE)) + STANDARD_DAY_LENGTH;
            world.setTime(timeToSkip);
        } else {
            // Skip to next morning
            long timeToSkip = (currentTime - (currentTime % FULL_CYCLE)) + FULL_CYCLE;
            world.setTime(timeToSkip);
        }
    }

    /**
     * Progress is not clamped. Example: progress 0.5 on a night gives base + 12000 + 6000 = base +
     * 18000, in every season.
     */
    public void setTimeOfDay(World world, double progress, boolean isDay) {
        long baseTime = world.getTime() - (world.getTime() % FULL_CYCLE);
        
        long targetTime;
        if (isDay) {
            targetTime = baseTime + (long) (progress * STANDARD_DAY_LENGTH);
        } else {
            targetTime = baseTime + STANDARD_DAY_LENGTH + (long) (progress * STANDARD_NIGHT_LENGTH);
        }
        
        world.setTime(targetTime);
    }
}

/*
 * Bootstraps the seasons plugin. On enable it copies the default config and bundled YAML files
 * into the data folder, builds every manager with a back-reference to the plugin, binds the
 * command executors and event listeners, and then starts the season and temperature tasks. Other
 * classes reach one another through the getters here, so commands look managers up when they run
 * rather than holding them. One ToggleSeasonColorsCommand instance is kept because the other
 * commands color season names through its getColor. On disable it saves season data and all player
 * stats.
 */
package com.ixriro;

import com.ixriro.commands.EffectsCommand;
import com.ixriro.commands.NSCommand;
import com.ixriro.commands.SeasonCommand;
import com.ixriro.commands.StatsCommand;
import com.ixriro.commands.ToggleSeasonColorsCommand;
import com.ixriro.commands.ToggleTemperatureCommand;
import com.ixriro.listeners.PlayerListener;
import com.ixriro.listeners.SeasonListener;
import com.ixriro.managers.BiomeColorManager;
import com.ixriro.managers.CalendarManager;
import com.ixriro.managers.CropGrowthManager;
import com.ixriro.managers.DayNightCycleManager;
import com.ixriro.managers.EventManager;
import com.ixriro.managers.PlayerStatsManager;
import com.ixriro.managers.SeasonManager;
import com.ixriro.managers.SeasonalEffectsManager;
import com.ixriro.managers.SeasonalMobManager;
import com.ixriro.managers.TemperatureManager;

import java.io.File;
import java.util.List;

import org.bukkit.World;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public class IxriRoPlugin extends JavaPlugin {

    private SeasonManager seasonManager;
    private TemperatureManager temperatureManager;
    private BiomeColorManager biomeColorManager;
    private EventManager eventManager;
    private CalendarManager calendarManager;
    private SeasonalMobManager seasonalMobManager;
    private CropGrowthManager cropGrowthManager;
    private SeasonalEffectsManager seasonalEffectsManager;
    private DayNightCycleManager dayNightCycleManager;
    private PlayerStatsManager playerStatsManager;
    /**
     * Held as a field, unlike the other executors, so EffectsCommand and NSCommand can fetch this
     * same instance through getToggleSeasonColorsCommand and color season names with it.
     */
    private ToggleSeasonColorsCommand toggleSeasonColorsCommand;

    @Override
    public void onEnable() {
        // Save default config
        saveDefaultConfig();
        // Runs before any manager is constructed, so the YAML files are already in the data folder
        // when the constructors below run.
        saveBundledResources();

        // Each constructor receives this plugin while later fields are still unassigned. A
        // constructor that calls the getter for a manager built after it therefore gets null, so
        // check for that before reordering these lines.
        calendarManager = new CalendarManager(this);
        
        // Initialize managers
        biomeColorManager = new BiomeColorManager(this);
        seasonManager = new SeasonManager(this);
        temperatureManager = new TemperatureManager(this);
        eventManager = new EventManager(this);
        seasonalMobManager = new SeasonalMobManager(this);
        cropGrowthManager = new CropGrowthManager(this);
        seasonalEffectsManager = new SeasonalEffectsManager(this);
        dayNightCycleManager = new DayNightCycleManager(this);
        playerStatsManager = new PlayerStatsManager(this);

        // Register commands
        registerCommand("season", new SeasonCommand(this));
        // Created and stored before registration, so the object the getter returns is the same one
        // that handles /toggleseasoncolors.
        toggleSeasonColorsCommand = new ToggleSeasonColorsCommand(this);
        registerCommand("toggleseasoncolors", toggleSeasonColorsCommand);
        registerCommand("toggletemperature", new ToggleTemperatureCommand(this));
        registerCommand("ns", new NSCommand(this));
        registerCommand("stats", new StatsCommand(this));
        registerCommand("effects", new EffectsCommand(this));

        // Register listeners
        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);
        getServer().getPluginManager().registerEvents(new SeasonListener(this), this);
        // These managers are listeners themselves, so the objects the getters return are the ones
        // that receive the events.
        getServer().getPluginManager().registerEvents(seasonalMobManager, this);
        getServer().getPluginManager().registerEvents(cropGrowthManager, this);
        getServer().getPluginManager().registerEvents(playerStatsManager, this);

        // Start tasks
        seasonManager.startSeasonTick();
        // Like the season tick above, this starts only once every manager field is assigned, so
        // any getter a task calls returns a built manager.
        temperatureManager.startTemperatureUpdates();

        getLogger().info("IxriRo plugin has been enabled!");
    }

    @Override
    public void onDisable() {
        // The fields stay null if onEnable threw before assigning them, so each save is guarded to
        // keep shutdown from failing with a NullPointerException.
        if (seasonManager != null) {
            seasonManager.saveData();
        }
        
        // Save player stats
        if (playerStatsManager != null) {
            playerStatsManager.saveAllPlayerStats();
        }

        getLogger().info("IxriRo plugin has been disabled!");
    }

    /**
     * Binds an executor to a command declared in plugin.yml. getCommand returns null for an
     * undeclared name, and the plugin then logs a warning and enables without that command instead
     * of failing.
     */
    private void registerCommand(String name, CommandExecutor executor) {
        PluginCommand command = getCommand(name);
        if (command == null) {
            getLogger().warning("Command '" + name + "' is missing from plugin.yml.");
            return;
        }
        command.setExecutor(executor);
    }

    /**
     * Copies each listed jar resource into the data folder under the same relative path, including
     * the space in the Terralith folder name. Entries absent from the jar are skipped, and a file
     * already on disk is never overwritten, so edited copies survive restarts.
     */
    private void saveBundledResources() {
        String[] resources = {
            "calendar.yml",
            "events.yml",
            "temperature.yml",
            "weather.yml",
            "crops.yml",
            "mobs.yml",
            "biomeConfiguration/badlands_deserts.yml",
            "biomeConfiguration/forests.yml",
            "biomeConfiguration/jungles.yml",
            "biomeConfiguration/oceans_beaches.yml",
            "biomeConfiguration/plains_meadows.yml",
            "biomeConfiguration/rivers_shores.yml",
            "biomeConfiguration/savannas_hills.yml",
            "biomeConfiguration/swamps_mangroves.yml",
            "biomeConfiguration/taigas_snowy.yml",
            "terralith configuration/biomeConfiguration/badlands_deserts.yml",
            "terralith configuration/biomeConfiguration/forests.yml",
            "terralith configuration/biomeConfiguration/jungles.yml",
            "terralith configuration/biomeConfiguration/oceans_beaches.yml",
            "terralith configuration/biomeConfiguration/plains_meadows.yml",
            "terralith configuration/biomeConfiguration/rivers_shores.yml",
            "terralith configuration/biomeConfiguration/savannas_hills.yml",
            "terralith configuration/biomeConfiguration/swamps_mangroves.yml",
            "terralith configuration/biomeConfiguration/taigas_snowy.yml"
        };

        for (String resource : resources) {
            // getResource returns null when the jar lacks the path, so saveResource is only asked
            // for resources that exist.
            if (getResource(resource) == null) {
                continue;
            }
            File target = new File(getDataFolder(), resource);
            // The existence check means saveResource, called with replace set to false, is never
            // called at all for a file that is already present.
            if (!target.exists()) {
                saveResource(resource, false);
            }
        }
    }

    /**
     * An empty or absent general.enabled-worlds list enables every world. Otherwise only exact,
     * case-sensitive name matches are enabled: with [world], a world named world_nether returns
     * false.
     */
    public boolean isWorldEnabled(World world) {
        List<String> enabledWorlds = getConfig().getStringList("general.enabled-worlds");
        return enabledWorlds.isEmpty() || enabledWorlds.contains(world.getName());
    }

    public SeasonManager getSeasonManager() {
        return seasonManager;
    }

    public TemperatureManager getTemperatureManager() {
        return temperatureManager;
    }

    public BiomeColorManager getBiomeColorManager() {
        return biomeColorManager;
    }

    public EventManager getEventManager() {
        return eventManager;
    }

    public CalendarManager getCalendarManager() {
        return calendarManager;
    }

    public SeasonalMobManager getSeasonalMobManager() {
        return seasonalMobManager;
    }

    public CropGrowthManager getCropGrowthManager() {
        return cropGrowthManager;
    }

    public SeasonalEffectsManager getSeasonalEffectsManager() {
        return seasonalEffectsManager;
    }

    public DayNightCycleManager getDayNightCycleManager() {
        return dayNightCycleManager;
    }

    public PlayerStatsManager getPlayerStatsManager() {
        return playerStatsManager;
    }

    public ToggleSeasonColorsCommand getToggleSeasonColorsCommand() {
        return toggleSeasonColorsCommand;
    }
}

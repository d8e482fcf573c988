/*
 * Reads every .yml file in the plugin's biomeConfiguration folder into three per-biome maps
 * (temperature modifier, per-season snow flag, winter freeze flag), and the query methods answer
 * from those maps. Loading runs once, from the constructor, so the maps are filled before any
 * query. Each file applies one temperature and one set of season rules to every biome in its
 * "biomes" list. When several files name the same biome, the later file's temperature and freeze
 * flag replace the earlier ones, and its snow rules are merged into the earlier ones season by
 * season.
 */
package com.ixriro.managers;

import com.ixriro.IxriRoPlugin;
import com.ixriro.models.Season;

import java.io.File;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Loads and applies configurable biome modifiers for each season.
 */
public class BiomeColorManager {

    private final IxriRoPlugin plugin;
    private final Map<Biome, Double> biomeTemperatureModifiers = new HashMap<>();
    private final Map<Biome, Map<Season, Boolean>> biomeSnowRules = new HashMap<>();
    private final Map<Biome, Boolean> winterFreezeRules = new HashMap<>();

    public BiomeColorManager(IxriRoPlugin plugin) {
        this.plugin = plugin;
        loadBiomeConfiguration();
    }

    private void loadBiomeConfiguration() {
        File folder = new File(plugin.getDataFolder(), "biomeConfiguration");
        // With no folder, all maps stay empty, so every lookup returns its default and nothing is
        // logged.
        if (!folder.isDirectory()) {
            return;
        }

        File[] files = folder.listFiles((dir, name) -> name.endsWith(".yml"));
        if (files == null) {
            return;
        }

        for (File file : files) {
            FileConfiguration config = YamlConfiguration.loadConfiguration(file);
            // A file without a temperature key gives its biomes a modifier of 0.0, the same value
            // an unconfigured biome gets.
            double temperature = config.getDouble("temperature", 0.0d);

            for (String biomeName : config.getStringList("biomes")) {
                Biome biome = parseBiome(biomeName);
                if (biome == null) {
                    plugin.getLogger().warning("Unknown biome '" + biomeName + "' in " + file.getName());
                    continue;
                }

                biomeTemperatureModifiers.put(biome, temperature);
                // This is read before the seasons check below, so a file with no seasons section
                // still records false for freezing.
                winterFreezeRules.put(biome, config.getBoolean("seasons.winter.winter-freeze", false));

                // The map is created even when the seasons section is missing, so such a biome has
                // an empty rule map and shouldSnow returns false for it.
                Map<Season, Boolean> snowRules = biomeSnowRules.computeIfAbsent(biome, key -> new EnumMap<>(Season.class));
                ConfigurationSection seasons = config.getConfigurationSection("seasons");
                if (seasons == null) {
                    continue;
                }

                for (Season season : Season.values()) {
                    String key = season.name().toLowerCase(Locale.ROOT);
                    // Only seasons that have their own section are written, so another file's
                    // value for the other seasons is kept.
                    if (seasons.isConfigurationSection(key)) {
                        boolean snow = config.getBoolean("seasons." + key + ".snow", false);
                        snowRules.put(season, snow);
                    }
                }
            }
        }

        plugin.getLogger().info("Loaded seasonal biome settings for " + biomeTemperatureModifiers.size() + " biomes.");
    }

    private Biome parseBiome(String value) {
        // For example, " Plains " becomes "plains" and resolves to minecraft:plains, while a value
        // with a colon is parsed as a full namespaced key.
        String normalized = value.trim().toLowerCase(Locale.ROOT);
        if (normalized.isEmpty()) {
            return null;
        }

        try {
            NamespacedKey key = normalized.contains(":")
                    ? NamespacedKey.fromString(normalized)
                    : NamespacedKey.minecraft(normalized);
            // An unparseable key or an unregistered biome yields null, which the loader logs as
            // unknown.
            return key == null ? null : Registry.BIOME.get(key);
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

    public double getBiomeTemperatureModifier(Biome biome) {
        return biomeTemperatureModifiers.getOrDefault(biome, 0.0d);
    }

    public boolean shouldSnow(Biome biome, Season season) {
        Map<Season, Boolean> seasonRules = biomeSnowRules.get(biome);
        // A biome missing from the file data has no rule map, and the null check makes it not
        // snow.
        return seasonRules != null && seasonRules.getOrDefault(season, false);
    }

    public boolean shouldFreezeInWinter(Biome biome) {
        // Biomes that no file configured never freeze.
        return winterFreezeRules.getOrDefault(biome, false);
    }

    /**
     * Returns Minecraft's key name for the provided biome.
     *
     * @param biome target biome
     * @return biome key without namespace prefix
     */
    public String getBiomeKeyName(Biome biome) {
        NamespacedKey key = Registry.BIOME.getKey(biome);
        if (key != null) {
            return key.getKey();
        }
        // This falls back to the biome's lower-cased string form when the registry has no key for
        // it.
        return String.valueOf(biome).toLowerCase(Locale.ROOT);
    }
    
    /**
     * Reports the seasonal biome data for a world when biome colors and debug output are enabled.
     */
    public void updateBiomeColors(World world, Season season) {
        // The flag is read from the config on each call, so a change to it applies without
        // rebuilding the manager.
        if (!plugin.getConfig().getBoolean("general.enable-biome-colors", true)) return;

        // Configured biome metadata is used for gameplay effects (winter freeze/snow rules);
        // no chunks are iterated here.
        if (plugin.getConfig().getBoolean("general.debug", false)) {
            plugin.getLogger().info("Seasonal biome data active for " + season.getDisplayName() + " in world " + world.getName());
        }
    }

}

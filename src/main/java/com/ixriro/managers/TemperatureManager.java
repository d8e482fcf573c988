/*
 * Computes a temperature for each player on every update from the world's season, the biome,
 * weather, time of day, light, altitude, worn armour and water, then shows it on the action bar
 * and applies effects by band. The constructor only loads temperature.yml, and updates begin when
 * startTemperatureUpdates is called. Each run goes calculateTemperature, then the stored value,
 * the action bar, applyTemperatureEffects, and finally the stats manager. Per-player toggles and
 * last temperatures live in in-memory maps keyed by UUID, and nothing here removes entries from
 * them.
 */
package com.ixriro.managers;

import com.ixriro.IxriRoPlugin;
import com.ixriro.models.Season;
import com.ixriro.models.SeasonData;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

public class TemperatureManager {
    private final IxriRoPlugin plugin;
    /**
     * An absent entry means temperature is on. The value flips on each call to toggleTemperature.
     */
    private final Map<UUID, Boolean> temperatureToggle;
    /**
     * Holds the last value computed for each player. A player skipped by the update loop keeps
     * their old reading.
     */
    private final Map<UUID, Double> playerTemperatures;
    private final FileConfiguration temperatureConfig;

    public TemperatureManager(IxriRoPlugin plugin) {
        this.plugin = plugin;
        this.temperatureToggle = new HashMap<>();
        this.playerTemperatures = new HashMap<>();
        this.temperatureConfig = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "temperature.yml"));
    }

    /**
     * The first run comes after 20 ticks. The interval is read from the main config once, when
     * this is called, and defaults to 20 ticks.
     */
    public void startTemperatureUpdates() {
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : plugin.getServer().getOnlinePlayers()) {
                    if (plugin.isWorldEnabled(player.getWorld()) && isTemperatureEnabled(player)) {
                        updatePlayerTemperature(player);
                    }
                }
            }
        }.runTaskTimer(plugin, 20L, plugin.getConfig().getLong("performance.temperature-update-interval", 20L));
    }

    /**
     * All four gates must pass: temperature.yml, the main config, the world's season data, then
     * the player's own toggle.
     */
    public boolean isTemperatureEnabled(Player player) {
        if (!temperatureConfig.getBoolean("enabled", true) ||
            !plugin.getConfig().getBoolean("temperature.enable-temperature-effects", true)) {
            return false;
        }

        SeasonData seasonData = plugin.getSeasonManager().getSeasonData(player.getWorld());
        if (!seasonData.isTemperatureEnabled()) {
            return false;
        }

        return temperatureToggle.getOrDefault(player.getUniqueId(), true);
    }

    public void toggleTemperature(Player player) {
        UUID uuid = player.getUniqueId();
        // A player with no entry counts as enabled, so the first toggle turns temperature off.
        temperatureToggle.put(uuid, !temperatureToggle.getOrDefault(uuid, true));
    }

    private void updatePlayerTemperature(Player player) {
        double temperature = calculateTemperature(player);
        playerTemperatures.put(player.getUniqueId(), temperature);

        if (plugin.getConfig().getBoolean("temperature.actionbar", true)) {
            String colorizedMessage = formatActionBarTemperature(player, temperature);
            player.spigot().sendMessage(ChatMessageType.ACTION_BAR,
                new TextComponent(colorizedMessage));
        }

        applyTemperatureEffects(player, temperature);

        // Update temperature stats
        if (plugin.getPlayerStatsManager() != null) {
            // Stats are recorded only when that manager exists.
            plugin.getPlayerStatsManager().updatePlayerTemperatureTime(player, temperature);
        }
    }

    private double calculateTemperature(Player player) {
        Season season = plugin.getSeasonManager().getSeasonData(player.getWorld()).getCurrentSeason();
        // The location value covers the environment. Armour and water are then added on top for
        // this player only.
        double temp = getLocationTemperature(player.getLocation());

        // Armor modifier
        temp += getArmorModifier(player);

        // Water/immersion modifier
        if (player.isInWater()) {
            // Winter and summer water applies -10 by default. Spring, fall and any other season
            // apply -4.
            if (season == Season.WINTER || season == Season.SUMMER) {
                temp += temperatureConfig.getDouble("modifiers.water.winter-summer", -10.0);
            } else {
                temp += temperatureConfig.getDouble("modifiers.water.spring-fall", -4.0);
            }
        }

        return temp;
    }

    public double getLocationTemperature(Location loc) {
        World world = loc.getWorld();
        if (world == null) return temperatureConfig.getDouble("base", 18.0);
        
        // The Nether returns a fixed value and skips the season, biome, weather and altitude
        // steps. Other environments use the full calculation.
        if (world.getEnvironment() == World.Environment.NETHER) {
            return temperatureConfig.getDouble("modifiers.nether.base-temperature", 40.0);
        }

        Season season = plugin.getSeasonManager().getSeasonData(world).getCurrentSeason();
        // Example with defaults, winter, a biome modifier of 0, clear weather at time 12000, light
        // 15 and y 64: 18 - 25 + 0 + 3 + 3.75 = -0.25.
        double temp = temperatureConfig.getDouble("base", 18.0);

        // Season modifier
        temp += getSeasonTemperatureModifier(season);

        // Biome modifier
        temp += getBiomeModifier(loc.getBlock().getBiome());

        // Time and weather modifiers
        temp += getConditionalModifier(world, loc);

        // Height modifier (higher = colder)
        if (loc.getBlockY() > 64) {
            // Only blocks above 64 cool the result. For example, y 164 gives (164 - 64) × 0.03 = 3
            // degrees lower, and lower heights change nothing.
            temp -= (loc.getBlockY() - 64) * plugin.getConfig().getDouble("temperature.altitude-effect", 0.03);
        }

        return temp;
    }

    private double getBiomeModifier(Biome biome) {
        // First try to use the BiomeColorManager's temperature modifier
        double modifier = plugin.getBiomeColorManager().getBiomeTemperatureModifier(biome);
        // A non-zero value from BiomeColorManager wins. An exact 0 falls through to the name
        // checks, so such a biome can still get a value from them.
        if (modifier != 0) {
            return modifier;
        }

        // Fallback to specific biome detection
        String biomeName = plugin.getBiomeColorManager().getBiomeKeyName(biome);
        // The checks run in order and the first match returns. For example, "snowy_taiga" contains
        // "taiga" and gets -4, never reaching the -12 line.
        if (biomeName.contains("desert") || biomeName.contains("badlands") || biomeName.contains("jungle")) return 15.0;
        if (biomeName.contains("savanna")) return 10.0;
        if (biomeName.contains("mountain") || biomeName.contains("taiga")) return -4.0;
        if (biomeName.contains("snowy") || biomeName.contains("ice") || biomeName.contains("frozen")) return -12.0;
        return 0.0;
    }

    private double getSeasonTemperatureModifier(Season season) {
        String configKey = season.name();
        // Looks up "season-modifiers.<SEASON>" first, then "temperature.<SEASON>", and uses the
        // built-in values only when neither key exists.
        if (temperatureConfig.contains("season-modifiers." + configKey)) {
            return temperatureConfig.getDouble("season-modifiers." + configKey);
        }
        if (temperatureConfig.contains("temperature." + configKey)) {
            return temperatureConfig.getDouble("temperature." + configKey);
        }
        
        // Default temperatures if not set in config
        return switch (season) {
            case WINTER -> -25.0;
            case SUMMER -> 7.0;
            case FALL -> -2.0;
            case SPRING -> 2.0;
            // Covers any Season constant beyond the four listed.
            default -> 0.0;
        };
    }

    private double getConditionalModifier(World world, Location loc) {
        double modifier = 0.0;

        // Weather modifier
        if (world.hasStorm()) {
            // Thunder is checked only while a storm is active. Thunder gives -5 by default and
            // plain rain gives -4.
            modifier += world.isThundering() ?
                temperatureConfig.getDouble("modifiers.weather.storm", -5.0) :
                temperatureConfig.getDouble("modifiers.weather.rain", -4.0);
        }

        // Time of day modifier
        long time = world.getTime();
        // Both ends are inclusive. By default, time 12000 gets +3, while time 0 or 20000 gets -5.
        if (time >= 6000 && time <= 18000) { // Noon through midnight
            modifier += temperatureConfig.getDouble("modifiers.time.day-boost", 3.0);
        } else { // Remaining hours
            modifier += temperatureConfig.getDouble("modifiers.time.night-reduction", -5.0);
        }

        // Light level influence
        int lightLevel = loc.getBlock().getLightLevel();
        if (lightLevel > 0) {
            // The light is capped at 15, so at the default 0.25 per level the bonus tops out at
            // +3.75. Darkness adds nothing.
            modifier += Math.min(lightLevel, 15) * temperatureConfig.getDouble("modifiers.light.per-level", 0.25);
        }

        return modifier;
    }

    private double getArmorModifier(Player player) {
        double modifier = 0.0;
        // Each worn piece counts separately. Empty slots, whether null or AIR, add nothing.
        for (ItemStack armor : player.getInventory().getArmorContents()) {
            if (armor != null && armor.getType() != Material.AIR) {
                Material type = armor.getType();
                // A per-piece key wins. Otherwise the full-set value is split over four pieces:
                // leather 20/4 = 5 each, metal 5/4 = 1.25 each, netherite 3/4 = 0.75 each. Names
                // matching none of these substrings, such as chainmail, add 0.
                if (type.name().contains("LEATHER")) {
                    modifier += temperatureConfig.getDouble("modifiers.armor.leather-piece", 
                        temperatureConfig.getDouble("modifiers.armor.leather", 20.0) / 4.0);
                } else if (type.name().contains("IRON") || type.name().contains("GOLD") || type.name().contains("DIAMOND")) {
                    modifier += temperatureConfig.getDouble("modifiers.armor.metal-piece",
                        temperatureConfig.getDouble("modifiers.armor.iron", 5.0) / 4.0);
                } else if (type.name().contains("NETHERITE")) {
                    modifier += temperatureConfig.getDouble("modifiers.armor.netherite-piece",
                        temperatureConfig.getDouble("modifiers.armor.netherite", 3.0) / 4.0);
                }
            }
        }
        return modifier;
    }

    private void applyTemperatureEffects(Player player, double temperature) {
        // The master switch for effects. The temperature is still computed and displayed when it
        // is off.
        if (!temperatureConfig.getBoolean("temperatureEventsEnabled", true)) {
            return;
        }

        // Only creative mode is exempted, and only while creativeTemperatureEffects is false.
        if (player.getGameMode() == GameMode.CREATIVE &&
            !plugin.getConfig().getBoolean("creativeTemperatureEffects", false)) {
            return;
        }

        // Get temperature thresholds from config with fallbacks to defaults
        double freezingThreshold = temperatureConfig.getDouble("effects.freezing.threshold",
            temperatureConfig.getDouble("temperature.freezing.threshold", -20.0));
        double veryColdThreshold = temperatureConfig.getDouble("effects.very-cold.threshold",
            temperatureConfig.getDouble("temperature.very-cold.threshold", -15.0));
        double coldThreshold = temperatureConfig.getDouble("effects.cold.threshold",
            temperatureConfig.getDouble("temperature.cold.threshold", -10.0));
        double optimalMin = temperatureConfig.getDouble("effects.optimal.min",
            temperatureConfig.getDouble("temperature.optimal.min", 15.0));
        double optimalMax = temperatureConfig.getDouble("effects.optimal.max",
            temperatureConfig.getDouble("temperature.optimal.max", 30.0));
        double veryHotThreshold = temperatureConfig.getDouble("effects.very-hot.threshold",
            temperatureConfig.getDouble("temperature.very-hot.threshold", 60.0));
        double burningThreshold = temperatureConfig.getDouble("effects.burning.threshold",
            temperatureConfig.getDouble("temperature.burning.threshold", 65.0));

        // Remove old effects
        removeTemperatureEffect(player, PotionEffectType.SLOWNESS);
        // Clearing all three before choosing a band means a player who changes band loses the old
        // effect on this same update.
        removeTemperatureEffect(player, PotionEffectType.HUNGER);
        removeTemperatureEffect(player, PotionEffectType.REGENERATION);

        // The bands are checked from top to bottom and the first match wins, so the thresholds
        // should rise in order. The ranges between cold and optimal.min, and between optimal.max
        // and very-hot, apply nothing.
        if (temperature <= freezingThreshold) {
            // Freezing deals 1.0 damage per update by default, on top of the stronger slowness.
            player.damage(temperatureConfig.getDouble("effects.freezing.damage",
                temperatureConfig.getDouble("temperature.freezing.damage", 1.0)));
            // Amplifier 1 gives the second level of slowness. The other bands use level 0, the
            // first level.
            player.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 60, 1, false, false));
        } else if (temperature <= veryColdThreshold) {
            player.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 60, 0, false, false));
        } else if (temperature <= coldThreshold) {
            player.addPotionEffect(new PotionEffect(PotionEffectType.HUNGER, 60, 0, false, false));
        } else if (temperature >= optimalMin && temperature <= optimalMax) {
            player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 60, 0, false, false));
        } else if (temperature >= veryHotThreshold) {
            player.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 60, 0, false, false));
        }

        // This check sits outside the band chain. At the default 65 or above, a player gets the
        // very-hot slowness and 40 fire ticks together.
        if (temperature >= burningThreshold) {
            player.setFireTicks(40);
        }
    }

    /**
     * Removes an effect of this type only when it is one that this manager applied: at most 60
     * ticks long and without particles. A potion, a golden apple or a beacon keeps its effect.
     */
    private void removeTemperatureEffect(Player player, PotionEffectType type) {
        PotionEffect effect = player.getPotionEffect(type);
        if (effect != null && !effect.hasParticles() && effect.getDuration() <= 60) {
            player.removePotionEffect(type);
        }
    }

    private String formatActionBarTemperature(Player player, double temperatureC) {
        // Either switch, the main config or temperature.yml, turns on Fahrenheit.
        boolean useFahrenheit = plugin.getConfig().getBoolean("convertToFahrenheit", false) ||
                               temperatureConfig.getBoolean("display.convert-to-fahrenheit", false);
        // For example, -0.25 °C becomes -0.25 × 9 / 5 + 32 = 31.55 °F, which is shown as 31.6.
        double temperature = useFahrenheit ? (temperatureC * 9.0 / 5.0) + 32.0 : temperatureC;
        String unit = useFahrenheit ? "F" : "C";

        Season season = plugin.getSeasonManager().getSeasonData(player.getWorld()).getCurrentSeason();
        // The colour comes from the player's own season-colour setting and is used for both the
        // label and the season name.
        String color = plugin.getToggleSeasonColorsCommand().getColor(player, season);
        return String.format("%sTemperature: §f%.1f°%s §8| %s%s",
            color, temperature, unit, color, season.getDisplayName());
    }

    public double getPlayerTemperature(Player player) {
        // Returns 20.0 until the first update stores a value, which differs from the 18.0 base
        // used in the calculation.
        return playerTemperatures.getOrDefault(player.getUniqueId(), 20.0);
    }
}

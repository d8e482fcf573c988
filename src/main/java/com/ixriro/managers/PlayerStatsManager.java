/*
 * Tracks each player's gameplay statistics per season, awards achievements when thresholds are
 * reached, and keeps the data in player_stats.yml in the plugin data folder. Bukkit event handlers
 * and a once-per-second timer add to a PlayerSeasonalStats object, which is fetched or created per
 * UUID. They then call checkAchievement, which awards an achievement only if the player does not
 * hold it yet and its required progress is met. Every change marks the player dirty; a second
 * timer writes dirty players, and quitting writes that player at once. The constructor sets up
 * achievements and loads the whole file before the timers start, because later saves write into
 * the loaded statsConfig.
 */
package com.ixriro.managers;

import com.ixriro.IxriRoPlugin;
import com.ixriro.models.Season;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityBreedEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerStatsManager implements Listener {
    
    private final IxriRoPlugin plugin;
    /**
     * In-memory stats keyed by player UUID. getPlayerStats creates entries on first access, and
     * quitting does not remove them, so leaderboards and saveAllPlayerStats also see players who
     * are offline.
     */
    private final Map<UUID, PlayerSeasonalStats> playerStats;
    private final File statsFile;
    /**
     * YAML view of the whole file, loaded by loadPlayerStats(). Saves update paths inside it and
     * then rewrite the entire file, so it must be loaded before any save or per-player load.
     */
    private FileConfiguration statsConfig;

    /**
     * Achievement definitions by id, filled once in the constructor. Ids passed to
     * checkAchievement must match these keys, or the check returns without effect.
     */
    private final Map<String, SeasonalAchievement> achievements;
    /**
     * UUIDs whose stats changed since their last successful save; the autosave timer writes only
     * these.
     */
    private final Set<UUID> dirtyPlayers = new HashSet<>();
    /**
     * Last sampled position per player, used to measure movement between one-second samples.
     */
    private final Map<UUID, Location> lastLocations = new HashMap<>();
    
    public PlayerStatsManager(IxriRoPlugin plugin) {
        this.plugin = plugin;
        this.playerStats = new HashMap<>();
        this.statsFile = new File(plugin.getDataFolder(), "player_stats.yml");
        this.achievements = new HashMap<>();
        
        // Order matters: the definitions and the file contents must exist before the timers can
        // call checkAchievement or a save.
        initializeAchievements();
        loadPlayerStats();
        startStatsTasks();
    }

    /**
     * Schedules two repeating main-thread tasks: survival and travel sampling for online players
     * in enabled worlds, and the autosave of dirty stats.
     */
    private void startStatsTasks() {
        // Update online players every second
        plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
            // The config flag is read on every run, so changing it takes effect without restarting
            // the task.
            if (!plugin.getConfig().getBoolean("general.enable-player-stats", true)) return;

            for (Player player : plugin.getServer().getOnlinePlayers()) {
                if (!plugin.isWorldEnabled(player.getWorld())) continue;
                
                // The task runs every 20 ticks, so survival time grows by one for each second a
                // player is online in an enabled world.
                updatePlayerSurvivalTime(player);
                updatePlayerTravelDistance(player);
            }
        }, 20L, 20L);

        // Autosave dirty stats based on config
        long autosaveMinutes = plugin.getConfig().getLong("statistics.auto-save-interval", 5L);
        // Converts minutes to ticks at 1200 ticks per minute: the default 5 gives 6000 ticks, and
        // zero or negative values are raised to 20 ticks, one second.
        long autosaveTicks = Math.max(20L, autosaveMinutes * 1200L);

        plugin.getServer().getScheduler().runTaskTimer(plugin, this::saveDirtyPlayerStats, autosaveTicks, autosaveTicks);
    }
    
    /**
     * Progress thresholds are in the units of the counter each caller passes to checkAchievement,
     * such as survival days, whole blocks walked, or counts of temperature calls.
     */
    private void initializeAchievements() {
        // Seasonal achievements
        achievements.put("winter_survivor", new SeasonalAchievement(
            "Winter Survivor", "Survive 10 full days in winter", Season.WINTER, 10, "SURVIVAL"));
        
        // Progress is summer travel distance truncated to whole blocks.
        achievements.put("summer_explorer", new SeasonalAchievement(
            "Summer Explorer", "Walk 10,000 blocks during summer", Season.SUMMER, 10000, "TRAVEL"));
        
        achievements.put("spring_gardener", new SeasonalAchievement(
            "Spring Gardener", "Plant 100 crops during spring", Season.SPRING, 100, "FARMING"));
        
        achievements.put("fall_harvester", new SeasonalAchievement(
            "Fall Harvester", "Harvest 500 crops during fall", Season.FALL, 500, "FARMING"));
        
        // 3600 is compared with coldTime, which rises by one per updatePlayerTemperatureTime call
        // at or below -15.
        achievements.put("ice_walker", new SeasonalAchievement(
            "Ice Walker", "Survive temperatures below -15°C for 1 hour", Season.WINTER, 3600, "TEMPERATURE"));
        
        achievements.put("desert_nomad", new SeasonalAchievement(
            "Desert Nomad", "Survive temperatures above 45°C for 30 minutes", Season.SUMMER, 1800, "TEMPERATURE"));
        
        achievements.put("winter_hunter", new SeasonalAchievement(
            "Winter Hunter", "Kill 50 winter mobs", Season.WINTER, 50, "COMBAT"));
        
        achievements.put("spring_breeder", new SeasonalAchievement(
            "Spring Breeder", "Breed 25 animals during spring", Season.SPRING, 25, "ANIMALS"));
        
        // Multi-season achievements
        achievements.put("seasonal_builder", new SeasonalAchievement(
            "Seasonal Builder", "Place 1000 blocks in each season", null, 4000, "BUILDING"));
        
        // Progress is the number of distinct seasons in which the player built during a storm, so
        // 4 means a storm build in every season.
        achievements.put("weather_resistant", new SeasonalAchievement(
            "Weather Resistant", "Build during storms in all seasons", null, 4, "BUILDING"));
        
        // Progress is the player's total achievement count, which includes this achievement only
        // after it has been awarded.
        achievements.put("seasonal_master", new SeasonalAchievement(
            "Seasonal Master", "Complete 10 seasonal achievements", null, 10, "MASTER"));
    }
    
    // Player Events
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // Reads from the already-loaded statsConfig only if the player has no in-memory entry, so
        // a player who rejoins keeps the stats already in memory.
        loadPlayerStats(player);
        // Sets the travel baseline so the first timer sample after joining already has a previous
        // location to measure from.
        lastLocations.put(player.getUniqueId(), player.getLocation().clone());
        
        // Show seasonal stats on join
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            // Runs 20 ticks after the join; players with no achievements see nothing.
            PlayerSeasonalStats stats = getPlayerStats(player);
            if (stats.getTotalAchievements() > 0) {
                player.sendMessage("§6§lSeasonal Stats:");
                player.sendMessage("§7Achievements: §e" + stats.getTotalAchievements());
                // getFavoriteSeason always returns a season here, because every season has a
                // survival-time entry.
                player.sendMessage("§7Favorite Season: §e" + plugin.getToggleSeasonColorsCommand().getColor(player, stats.getFavoriteSeason()) + 
                    stats.getFavoriteSeason().getDisplayName());
            }
        }, 20L);
    }
    
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Writes this player to disk right away; the entry stays in playerStats.
        savePlayerStats(event.getPlayer());
        lastLocations.remove(event.getPlayer().getUniqueId());
        // Removed from the dirty set so the autosave does not write this player again after the
        // quit save.
        dirtyPlayers.remove(event.getPlayer().getUniqueId());
    }
    
    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        // The season comes from the world the player is in, so the same action can count toward
        // different seasons in different worlds.
        Season currentSeason = getCurrentSeason(player);
        PlayerSeasonalStats stats = getPlayerStats(player);
        
        Material blockType = event.getBlock().getType();
        // Every broken block is counted, whether or not it is a crop.
        stats.incrementBlocksBroken(currentSeason, blockType);
        
        // Check for farming achievements
        if (isCropBlock(blockType)) {
            stats.incrementCropsHarvested(currentSeason);
            // Progress counts only fall harvests, so harvests in other seasons are recorded but
            // never unlock this achievement.
            checkAchievement(player, "fall_harvester", stats.getCropsHarvested(Season.FALL));
        }
        markDirty(player);
    }
    
    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        Player player = event.getPlayer();
        Season currentSeason = getCurrentSeason(player);
        PlayerSeasonalStats stats = getPlayerStats(player);
        
        Material blockType = event.getBlock().getType();
        stats.incrementBlocksPlaced(currentSeason, blockType);
        
        // Check for farming achievements; a planted seed is the item in hand, the block is the crop
        if (isSeedItem(event.getItemInHand().getType())) {
            stats.incrementCropsPlanted(currentSeason);
            // Progress counts only spring plantings, even though plantings are recorded for every
            // season.
            checkAchievement(player, "spring_gardener", stats.getCropsPlanted(Season.SPRING));
        }
        
        // Check for building achievements
        if (player.getWorld().hasStorm()) {
            // The set ignores repeats, so several storm builds in one season count once.
            stats.setBuiltInStorm(currentSeason);
            checkAchievement(player, "weather_resistant", stats.getStormBuildSeasons());
        }
        int blocksPlaced = stats.getTotalBlocksPlaced();
        // The all-season check runs only when the lifetime placed total is an exact multiple of
        // 1000, for example the 1000th, 2000th and 3000th block.
        if (blocksPlaced > 0 && blocksPlaced % 1000 == 0) {
            checkSeasonalBuildingAchievement(player, stats);
        }
        markDirty(player);
    }
    
    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        // Only kills credited to a player are counted.
        if (event.getEntity().getKiller() instanceof Player) {
            Player player = event.getEntity().getKiller();
            Season currentSeason = getCurrentSeason(player);
            PlayerSeasonalStats stats = getPlayerStats(player);
            
            EntityType mobType = event.getEntityType();
            stats.incrementMobsKilled(currentSeason, mobType);
            
            // Check for mob-specific achievements
            if (isWinterMob(mobType)) {
                // Progress is every mob killed in winter, with all types summed, but the check
                // runs only after killing a type that isWinterMob accepts.
                checkAchievement(player, "winter_hunter", stats.getWinterMobsKilled());
            }
            markDirty(player);
        }
    }
    
    @EventHandler
    public void onEntityBreed(EntityBreedEvent event) {
        // getBreeder is null when no one fed the animals.
        if (event.getBreeder() instanceof Player) {
            Player player = (Player) event.getBreeder();
            PlayerSeasonalStats stats = getPlayerStats(player);
            stats.incrementAnimalsBred(getCurrentSeason(player));
            // Progress counts only breeding done in spring.
            checkAchievement(player, "spring_breeder", stats.getAnimalsBred(Season.SPRING));
            markDirty(player);
        }
    }
    
    // Stats Tracking
    public void updatePlayerLocation(Player player) {
        // Public hook that adds a fixed 1.0 per call instead of a measured distance, so each call
        // counts as one block of travel.
        Season currentSeason = getCurrentSeason(player);
        PlayerSeasonalStats stats = getPlayerStats(player);
        
        // Track distance traveled (simplified)
        stats.incrementDistanceTraveled(currentSeason, 1.0);
        
        // Check travel achievements
        checkAchievement(player, "summer_explorer", (int) stats.getDistanceTraveled(Season.SUMMER));
        markDirty(player);
    }

    private void updatePlayerTravelDistance(Player player) {
        UUID uuid = player.getUniqueId();
        Location current = player.getLocation().clone();
        // put stores the new sample and returns the old one in one step, so the baseline moves
        // forward even when this sample is thrown away below.
        Location previous = lastLocations.put(uuid, current);

        if (previous == null || previous.getWorld() == null) return;
        // Samples that span a world change are skipped, because Location.distance rejects
        // locations in different worlds; the new world's location is already stored as the next
        // baseline.
        if (!previous.getWorld().equals(current.getWorld())) return;

        double distance = previous.distance(current);
        // Bounds for a one-second sample: under 0.05 blocks counts as standing still, and over 32
        // counts as a jump such as a teleport, so neither adds distance.
        if (distance < 0.05 || distance > 32) return; // Ignore jitters and teleports

        Season currentSeason = getCurrentSeason(player);
        PlayerSeasonalStats stats = getPlayerStats(player);

        stats.incrementDistanceTraveled(currentSeason, distance);

        checkAchievement(player, "summer_explorer", (int) stats.getDistanceTraveled(Season.SUMMER));
        markDirty(player);
    }
    
    /**
     * Each call adds one unit of cold time or hot time; the thresholds count calls, so ice_walker
     * needs 3600 calls at or below -15.
     */
    public void updatePlayerTemperatureTime(Player player, double temperature) {
        PlayerSeasonalStats stats = getPlayerStats(player);
        
        if (temperature <= -15.0) {
            stats.incrementColdTime();
            checkAchievement(player, "ice_walker", stats.getColdTime());
        }
        
        if (temperature >= 45.0) {
            stats.incrementHotTime();
            checkAchievement(player, "desert_nomad", stats.getHotTime());
        }
        // Marks the player dirty even when neither temperature threshold applies.
        markDirty(player);
    }
    
    public void updatePlayerSurvivalTime(Player player) {
        Season currentSeason = getCurrentSeason(player);
        PlayerSeasonalStats stats = getPlayerStats(player);
        
        stats.incrementSurvivalTime(currentSeason);
        
        // Check survival achievements
        if (currentSeason == Season.WINTER) {
            // Integer division of seconds by 1200: 12000 seconds gives 10 days, which reaches
            // winter_survivor, while 11999 gives 9.
            int winterDays = stats.getSurvivalTime(Season.WINTER) / 1200; // Assuming 20 minutes per day
            checkAchievement(player, "winter_survivor", winterDays);
        }
        markDirty(player);
    }
    
    // Achievement System
    private void checkAchievement(Player player, String achievementId, int progress) {
        SeasonalAchievement achievement = achievements.get(achievementId);
        if (achievement == null) return;
        
        PlayerSeasonalStats stats = getPlayerStats(player);
        if (stats.hasAchievement(achievementId)) return;
        
        if (progress >= achievement.getRequiredProgress()) {
            awardAchievement(player, achievementId, achievement);
        }
    }
    
    /**
     * Requires at least 1000 placed blocks in each Season value. The lifetime total passed
     * afterwards is then at least 1000 times the number of seasons, and it is compared against the
     * 4000 threshold.
     */
    private void checkSeasonalBuildingAchievement(Player player, PlayerSeasonalStats stats) {
        // Check if player has built enough in each season
        boolean allSeasonsComplete = true;
        for (Season season : Season.values()) {
            if (stats.getBlocksPlaced(season) < 1000) {
                allSeasonsComplete = false;
                break;
            }
        }
        
        if (allSeasonsComplete) {
            checkAchievement(player, "seasonal_builder", stats.getTotalBlocksPlaced());
        }
    }
    
    private void awardAchievement(Player player, String achievementId, SeasonalAchievement achievement) {
        PlayerSeasonalStats stats = getPlayerStats(player);
        // Records the unlock time in epoch milliseconds, which is what the achievements section of
        // the file stores.
        stats.addAchievement(achievementId, System.currentTimeMillis());
        
        player.sendMessage("§8§m                                    ");
        player.sendMessage("§6§l✦ Achievement Unlocked! ✦");
        player.sendMessage("");
        player.sendMessage("§e§l" + achievement.getName());
        player.sendMessage("§7" + achievement.getDescription());
        player.sendMessage("§8§m                                    ");
        
        // Effects
        player.getWorld().spawnParticle(Particle.FIREWORK, 
            player.getLocation().add(0, 2, 0), 20, 1, 1, 1, 0.1);
        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.2f);
        
        // Check for master achievement
        if (stats.getTotalAchievements() >= 10) {
            // When seasonal_master itself is awarded, the nested call returns early in
            // checkAchievement because it is now held, so the recursion stops after one level.
            checkAchievement(player, "seasonal_master", stats.getTotalAchievements());
        }
        markDirty(player);
    }
    
    // Utility Methods
    public PlayerSeasonalStats getPlayerStats(Player player) {
        // Never returns null: a missing entry gets fresh zeroed stats, so any player touched by an
        // event gets an entry and is later saved.
        return playerStats.computeIfAbsent(player.getUniqueId(), k -> new PlayerSeasonalStats());
    }

    private void markDirty(Player player) {
        dirtyPlayers.add(player.getUniqueId());
    }
    
    private Season getCurrentSeason(Player player) {
        // Looks up the season of the player's current world through the season manager.
        return plugin.getSeasonManager().getSeasonData(player.getWorld()).getCurrentSeason();
    }
    
    /**
     * Block types counted as harvested crops; breaking any of them counts, and no growth stage is
     * checked.
     */
    private boolean isCropBlock(Material material) {
        switch (material) {
            case WHEAT:
            case POTATOES:
            case CARROTS:
            case BEETROOTS:
            case PUMPKIN:
            case MELON:
                return true;
            default:
                return false;
        }
    }
    
    /**
     * Held item types that count as planting; POTATO and CARROT are the food items, which are also
     * what players place to plant those crops.
     */
    private boolean isSeedItem(Material material) {
        switch (material) {
            case WHEAT_SEEDS:
            case POTATO:
            case CARROT:
            case BEETROOT_SEEDS:
            case PUMPKIN_SEEDS:
            case MELON_SEEDS:
                return true;
            default:
                return false;
        }
    }
    
    /**
     * Types that trigger the winter_hunter check when one of them is killed.
     */
    private boolean isWinterMob(EntityType entityType) {
        switch (entityType) {
            case POLAR_BEAR:
            case STRAY:
            case SNOW_GOLEM:
            case FOX:
                return true;
            default:
                return false;
        }
    }
    
    // Data Persistence
    public void loadPlayerStats() {
        // Reads the whole file into statsConfig and rebuilds each stored player's stats. If no
        // file exists, it first creates an empty one. It must run before any save.
        if (!statsFile.exists()) {
            try {
                statsFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        statsConfig = YamlConfiguration.loadConfiguration(statsFile);
        
        // Top-level keys are UUID strings; a key that is not a valid UUID is logged and skipped
        // without stopping the loop.
        for (String uuidString : statsConfig.getKeys(false)) {
            try {
                UUID uuid = UUID.fromString(uuidString);
                PlayerSeasonalStats stats = new PlayerSeasonalStats();
                
                // Load stats from config
                for (Season season : Season.values()) {
                    // The per-season section is the lowercased enum constant, for example
                    // <uuid>.winter.survival_time; saves use the same layout.
                    String path = uuidString + "." + season.name().toLowerCase();
                    stats.setSurvivalTime(season, statsConfig.getInt(path + ".survival_time", 0));
                    stats.setDistanceTraveled(season, statsConfig.getDouble(path + ".distance_traveled", 0.0));
                    stats.setCropsPlanted(season, statsConfig.getInt(path + ".crops_planted", 0));
                    stats.setCropsHarvested(season, statsConfig.getInt(path + ".crops_harvested", 0));
                    stats.setAnimalsBred(season, statsConfig.getInt(path + ".animals_bred", 0));
                    if (statsConfig.getBoolean(path + ".built_in_storm", false)) {
                        stats.setBuiltInStorm(season);
                    }
                    
                    // Load blocks placed
                    if (statsConfig.isConfigurationSection(path + ".blocks_placed")) {
                        // Material names must exactly match an enum constant; unknown names are
                        // skipped silently.
                        for (String materialName : statsConfig.getConfigurationSection(path + ".blocks_placed").getKeys(false)) {
                            try {
                                Material material = Material.valueOf(materialName);
                                int count = statsConfig.getInt(path + ".blocks_placed." + materialName);
                                stats.setBlocksPlaced(season, material, count);
                            } catch (IllegalArgumentException e) {
                                // Invalid material, skip
                            }
                        }
                    }
                    
                    // Load mobs killed
                    if (statsConfig.isConfigurationSection(path + ".mobs_killed")) {
                        for (String mobName : statsConfig.getConfigurationSection(path + ".mobs_killed").getKeys(false)) {
                            try {
                                EntityType mobType = EntityType.valueOf(mobName);
                                int count = statsConfig.getInt(path + ".mobs_killed." + mobName);
                                stats.setMobsKilled(season, mobType, count);
                            } catch (IllegalArgumentException e) {
                                // Invalid entity type, skip
                            }
                        }
                    }
                }
                
                // Load temperature stats
                stats.setColdTime(statsConfig.getInt(uuidString + ".cold_time", 0));
                // Hot time, like cold time on the previous line, is stored directly under the UUID
                // rather than per season.
                stats.setHotTime(statsConfig.getInt(uuidString + ".hot_time", 0));
                
                // Load achievements
                if (statsConfig.isConfigurationSection(uuidString + ".achievements")) {
                    // Each achievement key maps to its unlock time in milliseconds; ids that have
                    // no definition are still loaded and count toward the total.
                    for (String achievementId : statsConfig.getConfigurationSection(uuidString + ".achievements").getKeys(false)) {
                        long unlockTime = statsConfig.getLong(uuidString + ".achievements." + achievementId);
                        stats.addAchievement(achievementId, unlockTime);
                    }
                }
                
                // Replaces any existing in-memory entry, so calling this method again discards
                // changes that were not saved.
                playerStats.put(uuid, stats);
                
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Invalid UUID in stats file: " + uuidString);
            }
        }
    }
    
    public void loadPlayerStats(Player player) {
        // Fills only survival time, distance, crops planted and crops harvested for a player not
        // yet in memory, and does nothing if the file has no section for that UUID; statsConfig
        // must already be loaded.
        if (playerStats.containsKey(player.getUniqueId())) return;
        
        String uuidString = player.getUniqueId().toString();
        
        if (statsConfig.isConfigurationSection(uuidString)) {
            PlayerSeasonalStats stats = new PlayerSeasonalStats();
            
            for (Season season : Season.values()) {
                String path = uuidString + "." + season.name().toLowerCase();
                stats.setSurvivalTime(season, statsConfig.getInt(path + ".survival_time", 0));
                stats.setDistanceTraveled(season, statsConfig.getDouble(path + ".distance_traveled", 0.0));
                stats.setCropsPlanted(season, statsConfig.getInt(path + ".crops_planted", 0));
                stats.setCropsHarvested(season, statsConfig.getInt(path + ".crops_harvested", 0));
            }
            
            playerStats.put(player.getUniqueId(), stats);
        }
    }
    
    public void savePlayerStats(Player player) {
        // Does nothing when the player has no in-memory entry.
        savePlayerStats(player.getUniqueId(), playerStats.get(player.getUniqueId()));
    }
    
    private void savePlayerStats(UUID uuid, PlayerSeasonalStats stats) {
        // Updates this player's paths in statsConfig and then rewrites the entire file. The player
        // leaves the dirty set only if the write succeeds, so the next autosave retries a failed
        // write.
        if (stats == null) return;
        
        String uuidString = uuid.toString();
        
        for (Season season : Season.values()) {
            String path = uuidString + "." + season.name().toLowerCase();
            statsConfig.set(path + ".survival_time", stats.getSurvivalTime(season));
            statsConfig.set(path + ".distance_traveled", stats.getDistanceTraveled(season));
            statsConfig.set(path + ".crops_planted", stats.getCropsPlanted(season));
            statsConfig.set(path + ".crops_harvested", stats.getCropsHarvested(season));
            statsConfig.set(path + ".animals_bred", stats.getAnimalsBred(season));
            statsConfig.set(path + ".built_in_storm", stats.hasBuiltInStorm(season));
            
            // Save blocks placed
            Map<Material, Integer> blocksPlaced = stats.getBlocksPlacedMap(season);
            // Writes one key per material held in memory; keys already in the file for materials
            // not in the map stay as they are.
            for (Map.Entry<Material, Integer> entry : blocksPlaced.entrySet()) {
                statsConfig.set(path + ".blocks_placed." + entry.getKey().name(), entry.getValue());
            }
            
            // Save mobs killed
            Map<EntityType, Integer> mobsKilled = stats.getMobsKilledMap(season);
            for (Map.Entry<EntityType, Integer> entry : mobsKilled.entrySet()) {
                statsConfig.set(path + ".mobs_killed." + entry.getKey().name(), entry.getValue());
            }
        }
        
        // Save temperature stats
        statsConfig.set(uuidString + ".cold_time", stats.getColdTime());
        statsConfig.set(uuidString + ".hot_time", stats.getHotTime());
        
        // Save achievements
        Map<String, Long> achievements = stats.getAchievements();
        for (Map.Entry<String, Long> entry : achievements.entrySet()) {
            statsConfig.set(uuidString + ".achievements." + entry.getKey(), entry.getValue());
        }
        
        try {
            statsConfig.save(statsFile);
            dirtyPlayers.remove(uuid);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Calls the single-player save for each entry, so the file is rewritten once per player in
     * memory.
     */
    public void saveAllPlayerStats() {
        for (Map.Entry<UUID, PlayerSeasonalStats> entry : playerStats.entrySet()) {
            savePlayerStats(entry.getKey(), entry.getValue());
        }
    }

    private void saveDirtyPlayerStats() {
        // Iterates over a copy because each successful save removes its UUID from dirtyPlayers.
        for (UUID uuid : new HashSet<>(dirtyPlayers)) {
            savePlayerStats(uuid, playerStats.get(uuid));
        }
    }
    
    public Map<String, SeasonalAchievement> getAchievements() {
        // Returns a copy of the map, so callers cannot add or remove definitions; the
        // SeasonalAchievement objects themselves are shared.
        return new HashMap<>(achievements);
    }
    
    /**
     * Ranks every in-memory player, online or offline, by getStatValue in descending order and
     * keeps the first ten. Names come only from online players, so offline ones appear as Unknown.
     * Values 30, 50 and 10 produce lines for 50, 30 and 10.
     */
    public List<String> getTopPlayers(String category, Season season) {
        List<String> topPlayers = new ArrayList<>();
        
        // Sort players by stats
        List<Map.Entry<UUID, PlayerSeasonalStats>> sortedPlayers = playerStats.entrySet()
            .stream()
            .sorted((a, b) -> {
                int aValue = getStatValue(a.getValue(), category, season);
                int bValue = getStatValue(b.getValue(), category, season);
                return Integer.compare(bValue, aValue);
            })
            .limit(10)
            .collect(Collectors.toList());
        
        for (Map.Entry<UUID, PlayerSeasonalStats> entry : sortedPlayers) {
            Player player = plugin.getServer().getPlayer(entry.getKey());
            String playerName = player != null ? player.getName() : "Unknown";
            int value = getStatValue(entry.getValue(), category, season);
            topPlayers.add(playerName + ": " + value);
        }
        
        return topPlayers;
    }
    
    /**
     * Category matching ignores case. A null season sums the stat over all seasons, and travel is
     * truncated to an int only after summing. Farming adds planted and harvested counts,
     * achievements ignores the season, and any other category gives 0 for every player.
     */
    private int getStatValue(PlayerSeasonalStats stats, String category, Season season) {
        switch (category.toLowerCase()) {
            case "survival":
                return season != null ? stats.getSurvivalTime(season) : 
                    Arrays.stream(Season.values()).mapToInt(stats::getSurvivalTime).sum();
            case "travel":
                return season != null ? (int) stats.getDistanceTraveled(season) :
                    (int) Arrays.stream(Season.values()).mapToDouble(stats::getDistanceTraveled).sum();
            case "farming":
                return season != null ? stats.getCropsPlanted(season) + stats.getCropsHarvested(season) :
                    Arrays.stream(Season.values()).mapToInt(s -> stats.getCropsPlanted(s) + stats.getCropsHarvested(s)).sum();
            case "achievements":
                return stats.getTotalAchievements();
            default:
                return 0;
        }
    }
    
    // Data Classes
    public static class PlayerSeasonalStats {
        /**
         * Per-season counters keyed by Season; the constructor stores a zero for every Season, so
         * the getters can unbox values without null checks.
         */
        private final Map<Season, Integer> survivalTime;
        private final Map<Season, Double> distanceTraveled;
        private final Map<Season, Integer> cropsPlanted;
        private final Map<Season, Integer> cropsHarvested;
        private final Map<Season, Integer> animalsBred;
        /**
         * Seasons in which the player placed a block during a storm; its size is the progress for
         * weather_resistant.
         */
        private final Set<Season> stormBuildSeasons;
        private final Map<Season, Map<Material, Integer>> blocksPlaced;
        /**
         * Counted on every block break, but savePlayerStats never writes it and neither load
         * method reads it, so it lasts only while the server runs.
         */
        private final Map<Season, Map<Material, Integer>> blocksBroken;
        private final Map<Season, Map<EntityType, Integer>> mobsKilled;
        /**
         * Achievement id mapped to its unlock time in epoch milliseconds.
         */
        private final Map<String, Long> achievements;
        /**
         * Temperature counters, not split by season.
         */
        private int coldTime;
        private int hotTime;
        
        public PlayerSeasonalStats() {
            this.survivalTime = new EnumMap<>(Season.class);
            this.distanceTraveled = new EnumMap<>(Season.class);
            this.cropsPlanted = new EnumMap<>(Season.class);
            this.cropsHarvested = new EnumMap<>(Season.class);
            this.animalsBred = new EnumMap<>(Season.class);
            this.stormBuildSeasons = EnumSet.noneOf(Season.class);
            this.blocksPlaced = new EnumMap<>(Season.class);
            this.blocksBroken = new EnumMap<>(Season.class);
            this.mobsKilled = new EnumMap<>(Season.class);
            this.achievements = new HashMap<>();
            this.coldTime = 0;
            this.hotTime = 0;
            
            // Filling every season here is what keeps the get-then-unbox calls in the getters and
            // incrementers from failing.
            for (Season season : Season.values()) {
                survivalTime.put(season, 0);
                distanceTraveled.put(season, 0.0);
                cropsPlanted.put(season, 0);
                cropsHarvested.put(season, 0);
                animalsBred.put(season, 0);
                blocksPlaced.put(season, new HashMap<>());
                blocksBroken.put(season, new HashMap<>());
                mobsKilled.put(season, new HashMap<>());
            }
        }
        
        // Getters and setters
        public int getSurvivalTime(Season season) { return survivalTime.get(season); }
        public void setSurvivalTime(Season season, int time) { survivalTime.put(season, time); }
        public void incrementSurvivalTime(Season season) { survivalTime.put(season, survivalTime.get(season) + 1); }
        
        public double getDistanceTraveled(Season season) { return distanceTraveled.get(season); }
        public void setDistanceTraveled(Season season, double distance) { distanceTraveled.put(season, distance); }
        public void incrementDistanceTraveled(Season season, double distance) { 
            distanceTraveled.put(season, distanceTraveled.get(season) + distance); 
        }
        
        public int getCropsPlanted(Season season) { return cropsPlanted.get(season); }
        public void setCropsPlanted(Season season, int count) { cropsPlanted.put(season, count); }
        public void incrementCropsPlanted(Season season) { cropsPlanted.put(season, cropsPlanted.get(season) + 1); }
        
        public int getCropsHarvested(Season season) { return cropsHarvested.get(season); }
        public void setCropsHarvested(Season season, int count) { cropsHarvested.put(season, count); }
        public void incrementCropsHarvested(Season season) { cropsHarvested.put(season, cropsHarvested.get(season) + 1); }
        
        public int getAnimalsBred(Season season) { return animalsBred.get(season); }
        public void setAnimalsBred(Season season, int count) { animalsBred.put(season, count); }
        public void incrementAnimalsBred(Season season) { animalsBred.put(season, animalsBred.get(season) + 1); }
        
        public boolean hasBuiltInStorm(Season season) { return stormBuildSeasons.contains(season); }
        public void setBuiltInStorm(Season season) { stormBuildSeasons.add(season); }
        public int getStormBuildSeasons() { return stormBuildSeasons.size(); }
        
        public int getBlocksPlaced(Season season) { 
            // Sum over all materials placed in that season.
            return blocksPlaced.get(season).values().stream().mapToInt(Integer::intValue).sum(); 
        }
        public void setBlocksPlaced(Season season, Material material, int count) { 
            blocksPlaced.get(season).put(material, count); 
        }
        public void incrementBlocksPlaced(Season season, Material material) {
            Map<Material, Integer> seasonBlocks = blocksPlaced.get(season);
            seasonBlocks.put(material, seasonBlocks.getOrDefault(material, 0) + 1);
        }
        /**
         * Returns the live map rather than a copy; savePlayerStats only reads from it.
         */
        public Map<Material, Integer> getBlocksPlacedMap(Season season) { return blocksPlaced.get(season); }
        
        public void incrementBlocksBroken(Season season, Material material) {
            Map<Material, Integer> seasonBlocks = blocksBroken.get(season);
            seasonBlocks.put(material, seasonBlocks.getOrDefault(material, 0) + 1);
        }
        
        public void setMobsKilled(Season season, EntityType type, int count) { 
            mobsKilled.get(season).put(type, count); 
        }
        public void incrementMobsKilled(Season season, EntityType type) {
            Map<EntityType, Integer> seasonMobs = mobsKilled.get(season);
            seasonMobs.put(type, seasonMobs.getOrDefault(type, 0) + 1);
        }
        public Map<EntityType, Integer> getMobsKilledMap(Season season) { return mobsKilled.get(season); }
        
        public int getWinterMobsKilled() {
            return mobsKilled.get(Season.WINTER).values().stream().mapToInt(Integer::intValue).sum();
        }
        
        public int getColdTime() { return coldTime; }
        public void setColdTime(int time) { this.coldTime = time; }
        public void incrementColdTime() { this.coldTime++; }
        
        public int getHotTime() { return hotTime; }
        public void setHotTime(int time) { this.hotTime = time; }
        public void incrementHotTime() { this.hotTime++; }
        
        /**
         * Overwrites the time if the id is already present, so the total counts distinct ids.
         */
        public void addAchievement(String achievementId, long unlockTime) {
            achievements.put(achievementId, unlockTime);
        }
        public boolean hasAchievement(String achievementId) {
            return achievements.containsKey(achievementId);
        }
        /**
         * Returns a copy, so changes to the caller's map do not affect the stored achievements.
         */
        public Map<String, Long> getAchievements() { return new HashMap<>(achievements); }
        public int getTotalAchievements() { return achievements.size(); }
        
        /**
         * Sums every material count across every season.
         */
        public int getTotalBlocksPlaced() {
            return blocksPlaced.values().stream()
                .mapToInt(blocks -> blocks.values().stream().mapToInt(Integer::intValue).sum())
                .sum();
        }
        
        /**
         * Returns the season with the largest survival time. On ties, the first in enum order
         * wins, because EnumMap iterates in declaration order and Stream.max keeps the earlier of
         * equal elements. The SPRING fallback applies only if the map were empty.
         */
        public Season getFavoriteSeason() {
            // Find season with highest survival time
            return survivalTime.entrySet().stream()
                .max(Map.Entry.comparingByValue())
                .map(Map.Entry::getKey)
                .orElse(Season.SPRING);
        }
    }
    
    /**
     * Fixed achievement definition: checkAchievement reads only requiredProgress and
     * awardAchievement only name and description, while season and category are exposed only
     * through getters.
     */
    public static class SeasonalAchievement {
        private final String name;
        private final String description;
        private final Season season;
        /**
         * Threshold that the progress value passed to each check must meet or exceed (compared
         * with >=).
         */
        private final int requiredProgress;
        private final String category;
        
        public SeasonalAchievement(String name, String description, Season season, int requiredProgress, String category) {
            this.name = name;
            this.description = description;
            this.season = season;
            this.requiredProgress = requiredProgress;
            this.category = category;
        }
        
        // Getters
        public String getName() { return name; }
        public String getDescription() { return description; }
        public Season getSeason() { return season; }
        public int getRequiredProgress() { return requiredProgress; }
        public String getCategory() { return category; }
    }
}

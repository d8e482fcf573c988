/*
 * Speeds up, slows or blocks crop growth by season in enabled worlds. A repeating task samples
 * random columns in loaded chunks and ages crop blocks with a chance built from the season's rate,
 * an optimal-season bonus, winter rules and light, water and rain. Two event handlers apply the
 * same season tables to vanilla crop growth and tree growth. The constructor fills the tables
 * once, from crops.yml with config.yml fallbacks, before it starts the timer. After that the timer
 * and the handlers only read the tables. Public methods report rates and seasonal crop sets and
 * force growth around a location.
 */
package com.ixriro.managers;

import com.ixriro.IxriRoPlugin;
import com.ixriro.models.Season;
import com.ixriro.models.SeasonData;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.BlockData;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockGrowEvent;
import org.bukkit.event.world.StructureGrowEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class CropGrowthManager implements Listener {

    private final IxriRoPlugin plugin;
    /**
     * Shared by the timer task and both event handlers. All of them run on the server's main
     * thread, so draws are not interleaved.
     */
    private final Random random;

    // Seasonal growth modifiers
    private final Map<Season, Double> growthModifiers;
    /**
     * Holds both block materials (WHEAT, POTATOES) and item materials (WHEAT_SEEDS, POTATO).
     * Lookups made from placed blocks hit only the block entries. Item entries are reached only
     * when callers pass item materials to the public methods. Materials without an entry, such as
     * NETHER_WART and COCOA, get null and so are never optimal.
     */
    private final Map<Material, Season> optimalSeasons;
    /**
     * The only materials the timer and forceCropGrowth act on. A block of any other type is
     * skipped before any rate is worked out.
     */
    private final Set<Material> cropTypes;
    private final Set<Material> treeTypes;
    /**
     * Only the WINTER set changes growth, in the timer and in onBlockGrow. The other seasons' sets
     * are only returned by getCropsForSeason.
     */
    private final Map<Season, Set<Material>> seasonalCrops;
    
    // Configuration
    private final FileConfiguration cropsConfig;

    /**
     * cropsConfig must be assigned before the initializers, because initializeGrowthModifiers
     * reads it. If crops.yml is missing, the loaded configuration is empty and every lookup falls
     * back to its default.
     */
    public CropGrowthManager(IxriRoPlugin plugin) {
        this.plugin = plugin;
        this.random = new Random();
        this.growthModifiers = new HashMap<>();
        this.optimalSeasons = new HashMap<>();
        this.cropTypes = new HashSet<>();
        this.treeTypes = new HashSet<>();
        this.seasonalCrops = new HashMap<>();
        
        // Load crops configuration
        this.cropsConfig = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "crops.yml"));
        
        initializeGrowthModifiers();
        initializeOptimalSeasons();
        initializeCropTypes();
        initializeSeasonalCrops();
        // Started last so that all tables are filled before the first run. The timer has no handle
        // kept here, so it runs until the plugin's tasks are cancelled.
        startCropGrowthTick();
    }

    /**
     * For each season, crops.yml key growth.<SEASON> wins; otherwise config.yml
     * crops.<season>-growth-rate is used; otherwise the hard default. With neither key set, summer
     * gets 2.0. Values are read once, and a rate of 0 or below means the timer never advances a
     * crop in that season.
     */
    private void initializeGrowthModifiers() {
        // Growth speed modifiers per season (1.0 = normal, >1.0 = faster, <1.0 = slower)
        // First try to load from crops.yml, fallback to config.yml
        growthModifiers.put(Season.SPRING, cropsConfig.getDouble("growth.SPRING", plugin.getConfig().getDouble("crops.spring-growth-rate", 1.5)));
        growthModifiers.put(Season.SUMMER, cropsConfig.getDouble("growth.SUMMER", plugin.getConfig().getDouble("crops.summer-growth-rate", 2.0)));
        growthModifiers.put(Season.FALL, cropsConfig.getDouble("growth.FALL", plugin.getConfig().getDouble("crops.fall-growth-rate", 1.2)));
        growthModifiers.put(Season.WINTER, cropsConfig.getDouble("growth.WINTER", plugin.getConfig().getDouble("crops.winter-growth-rate", 0.3)));
    }

    private void initializeOptimalSeasons() {
        // Most crops grow best in summer
        optimalSeasons.put(Material.WHEAT, Season.SUMMER);
        optimalSeasons.put(Material.WHEAT_SEEDS, Season.SUMMER);
        
        // Root crops prefer fall
        optimalSeasons.put(Material.POTATOES, Season.FALL);
        optimalSeasons.put(Material.POTATO, Season.FALL);
        optimalSeasons.put(Material.CARROTS, Season.SPRING);
        optimalSeasons.put(Material.CARROT, Season.SPRING);
        optimalSeasons.put(Material.BEETROOTS, Season.FALL);
        optimalSeasons.put(Material.BEETROOT_SEEDS, Season.FALL);
        
        // Melons prefer summer, pumpkins prefer fall
        optimalSeasons.put(Material.MELON_STEM, Season.SUMMER);
        optimalSeasons.put(Material.PUMPKIN_STEM, Season.FALL);
        
        // Sweet berries prefer summer
        optimalSeasons.put(Material.SWEET_BERRY_BUSH, Season.SUMMER);
        
        // Bamboo, cactus and sugar cane prefer summer
        optimalSeasons.put(Material.BAMBOO, Season.SUMMER);
        optimalSeasons.put(Material.CACTUS, Season.SUMMER);
        optimalSeasons.put(Material.SUGAR_CANE, Season.SUMMER);
    }

    /**
     * NETHER_WART and COCOA are sampled like the other crops, but they have no optimal season.
     * Only NETHER_WART counts as a winter crop.
     */
    private void initializeCropTypes() {
        cropTypes.addAll(Arrays.asList(
            Material.WHEAT, Material.POTATOES, Material.CARROTS, Material.BEETROOTS,
            Material.MELON_STEM, Material.PUMPKIN_STEM, Material.SWEET_BERRY_BUSH,
            Material.BAMBOO, Material.CACTUS, Material.SUGAR_CANE,
            Material.NETHER_WART, Material.COCOA
        ));
        
        treeTypes.addAll(Arrays.asList(
            Material.OAK_SAPLING, Material.BIRCH_SAPLING, Material.SPRUCE_SAPLING,
            Material.JUNGLE_SAPLING, Material.ACACIA_SAPLING, Material.DARK_OAK_SAPLING,
            Material.CHERRY_SAPLING
        ));
    }

    /**
     * One material may sit in several seasons: WHEAT is in both spring and summer.
     */
    private void initializeSeasonalCrops() {
        // Define which crops belong to each season
        Set<Material> springCrops = new HashSet<>(Arrays.asList(
            Material.CARROTS, Material.WHEAT, Material.SUGAR_CANE
        ));
        seasonalCrops.put(Season.SPRING, springCrops);
        
        Set<Material> summerCrops = new HashSet<>(Arrays.asList(
            Material.WHEAT, Material.MELON_STEM, Material.SWEET_BERRY_BUSH, 
            Material.BAMBOO, Material.CACTUS
        ));
        seasonalCrops.put(Season.SUMMER, summerCrops);
        
        Set<Material> fallCrops = new HashSet<>(Arrays.asList(
            Material.POTATOES, Material.BEETROOTS, Material.PUMPKIN_STEM
        ));
        seasonalCrops.put(Season.FALL, fallCrops);
        
        // Winter crops
        Set<Material> winterCrops = new HashSet<>(Arrays.asList(
            Material.NETHER_WART
        ));
        seasonalCrops.put(Season.WINTER, winterCrops);
    }

    /**
     * The interval comes from performance.crop-growth-interval (default 100 ticks) and is read
     * only here; the first run has no delay. The config.yml toggle is checked again on every run,
     * while the crops.yml "enabled" flag comes from the copy loaded in the constructor.
     */
    private void startCropGrowthTick() {
        new BukkitRunnable() {
            @Override
            public void run() {
                for (World world : plugin.getServer().getWorlds()) {
                    if (!plugin.isWorldEnabled(world)) continue;
                    
                    SeasonData seasonData = plugin.getSeasonManager().getSeasonData(world);
                    if (!seasonData.isEnabled()) continue;
                    
                    if (!plugin.getConfig().getBoolean("general.enable-crop-modifiers", true)) continue;
                    
                    // Check if crops module is enabled
                    if (!cropsConfig.getBoolean("enabled", true)) continue;
                    
                    enhanceCropGrowth(world, seasonData.getCurrentSeason());
                }
            }
        }.runTaskTimer(plugin, 0L, plugin.getConfig().getLong("performance.crop-growth-interval", 100L));
    }

    /**
     * Each run picks 3 chunks and 20 columns per chunk, and checks up to 5 blocks per column. That
     * is at most 300 block checks per world per run, whatever the number of loaded chunks.
     */
    private void enhanceCropGrowth(World world, Season season) {
        // Get loaded chunks and enhance crop growth in a sample of them
        if (world.getLoadedChunks().length == 0) return;
        
        // Process a few random chunks each run to manage performance
        for (int i = 0; i < 3; i++) {
            // Chunks are drawn with replacement, so the same chunk can be picked more than once in
            // one run.
            Chunk randomChunk = world.getLoadedChunks()[random.nextInt(world.getLoadedChunks().length)];
            
            // Sample random blocks in the chunk
            for (int attempts = 0; attempts < 20; attempts++) {
                // Shifting the chunk coordinate left by 4 gives the block coordinate of its lowest
                // edge. Example: chunk X -2 gives -32, plus 0 to 15, so columns -32 to -17.
                int x = (randomChunk.getX() << 4) + random.nextInt(16);
                int z = (randomChunk.getZ() << 4) + random.nextInt(16);
                // Only the highest block the world reports for this column and the four blocks
                // below it are examined.
                int y = world.getHighestBlockYAt(x, z);
                
                // Check blocks around the surface
                for (int yOffset = 0; yOffset < 5; yOffset++) {
                    Block block = world.getBlockAt(x, y - yOffset, z);
                    
                    // In a column of cactus, sugar cane or bamboo, several blocks may match, and
                    // each gets its own growth roll.
                    if (cropTypes.contains(block.getType())) {
                        tryAdvanceCropGrowth(block, season);
                    }
                }
            }
        }
    }

    /**
     * Example with defaults, summer wheat in light 15 next to water without rain: 2.0 × 1.3 × 1.2
     * × 1.3 = 4.056. The chance is then 0.4056 for this visit. A rate of 10 or more makes growth
     * certain.
     */
    private void tryAdvanceCropGrowth(Block block, Season season) {
        Material cropType = block.getType();
        double growthRate = growthModifiers.getOrDefault(season, 1.0);
        
        // Check if this is an optimal season for this crop
        Season optimal = optimalSeasons.get(cropType);
        // optimalSeasons returns null for unlisted materials, and null never equals a season, so
        // those crops get no bonus.
        if (optimal == season) {
            growthRate *= 1.3; // 30% bonus for optimal season
        }
        
        // Check if crop is allowed in its current season
        Set<Material> allowedCrops = seasonalCrops.get(season);
        // When this check fails, the method returns before any roll, so the crop cannot advance at
        // all. With basedOnConditions off, winter only applies the ×0.1 cut below.
        if (season == Season.WINTER && cropsConfig.getBoolean("winterGrowth.basedOnConditions", true)) {
            // Dynamic winter growth based on conditions
            if (!canGrowInWinter(block)) {
                return; // Too dark, unsheltered or too cold
            }
        }
        // Example: winter potatoes that pass the conditions get 0.3 × 0.1 = 0.03. With a neutral
        // environment that is a chance of 0.003 per visit.
        if (season == Season.WINTER && (allowedCrops == null || !allowedCrops.contains(cropType))) {
            growthRate *= 0.1; // Very slow growth for non-winter crops in winter
        }
        
        // Consider environmental factors
        growthRate *= getEnvironmentalModifier(block);
        
        // Apply growth with probability based on modified growth rate
        if (random.nextDouble() < growthRate * 0.1) { // Base chance modified by growth rate
            advanceCropGrowth(block);
        }
    }

    /**
     * Light of 8 or 9 is neutral. Cactus skips the water search. Rain is a world-wide flag, so
     * every sampled crop in a stormy world gets the bonus, wherever it is. Example with defaults,
     * light 12, water nearby, storm: 1.2 × 1.3 × 1.1 = 1.716.
     */
    private double getEnvironmentalModifier(Block block) {
        double modifier = 1.0;
        
        // Light level effect
        byte lightLevel = block.getLightLevel();
        if (lightLevel > 9) {
            modifier *= plugin.getConfig().getDouble("crops.light-bonus", 1.2);
        } else if (lightLevel < 8) {
            modifier *= 0.7;
        }
        
        // Water proximity (except for cacti)
        if (block.getType() != Material.CACTUS && hasWaterNearby(block.getLocation())) {
            modifier *= plugin.getConfig().getDouble("crops.water-bonus", 1.3);
        }
        
        // Weather effects
        World world = block.getWorld();
        if (world.hasStorm()) {
            modifier *= plugin.getConfig().getDouble("crops.rain-bonus", 1.1); // Rain helps crops in seasonal context
        }
        
        return modifier;
    }
    
    /**
     * Check if crops can grow in winter conditions
     */
    private boolean canGrowInWinter(Block block) {
        // Check light level - need good sunlight
        if (block.getLightLevel() < 9) return false;
        
        // Check for shelter above (simplified roof detection)
        if (!hasShelterAbove(block)) return false;
        
        // Check temperature (if temperature module is available)
        double tempThreshold = cropsConfig.getDouble("winterGrowth.tempThreshold", 10.0);
        // With no temperature manager, light and shelter alone decide. The crops.yml threshold
        // (default 10.0) is compared with >=.
        if (plugin.getTemperatureManager() != null) {
            return plugin.getTemperatureManager().getLocationTemperature(block.getLocation()) >= tempThreshold;
        }
        
        return true;
    }
    
    /**
     * Check if there's shelter above the block (simplified roof detection)
     */
    private boolean hasShelterAbove(Block block) {
        // Check up to 16 blocks above for solid blocks
        int maxHeight = Math.min(block.getY() + 16, block.getWorld().getMaxHeight());
        
        // The upper bound is exclusive, so at most 15 blocks are checked. Example: a crop at y 64
        // checks y 65 to 79, and the scan stops at the first solid block.
        for (int y = block.getY() + 1; y < maxHeight; y++) {
            Block checkBlock = block.getWorld().getBlockAt(block.getX(), y, block.getZ());
            if (checkBlock.getType().isSolid()) {
                return true;
            }
        }
        
        return false;
    }

    /**
     * Covers 5 × 3 × 5 = 75 blocks, including the crop's own position, and returns on the first
     * hit. Only blocks whose type is WATER match.
     */
    private boolean hasWaterNearby(Location location) {
        // Check for water blocks in a 5x3x5 area around the crop
        for (int x = -2; x <= 2; x++) {
            for (int y = -1; y <= 1; y++) {
                for (int z = -2; z <= 2; z++) {
                    // clone is needed because add changes the Location it is called on; without
                    // it, the offsets would pile up across iterations.
                    Location checkLoc = location.clone().add(x, y, z);
                    Block checkBlock = checkLoc.getBlock();
                    if (checkBlock.getType() == Material.WATER) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Raises the age by one step. A crop already at its maximum age is left unchanged and shows no
     * particles. Block data that is not Ageable goes to handleSpecialCropGrowth.
     */
    private void advanceCropGrowth(Block block) {
        BlockData blockData = block.getBlockData();
        if (blockData instanceof Ageable) {
            Ageable ageable = (Ageable) blockData;
            if (ageable.getAge() < ageable.getMaximumAge()) {
                ageable.setAge(ageable.getAge() + 1);
                block.setBlockData(ageable);
                
                // Play growth particles
                if (random.nextDouble() < 0.3) {
                    addGrowthParticles(block.getLocation().add(0.5, 0.5, 0.5));
                }
            }
        } else {
            // Handle special cases for non-ageable crops
            handleSpecialCropGrowth(block);
        }
    }

    /**
     * Types other than the three listed here fall through the switch and nothing happens.
     */
    private void handleSpecialCropGrowth(Block block) {
        Material type = block.getType();
        Location loc = block.getLocation();
        
        switch (type) {
            case BAMBOO:
                if (canBambooGrowUp(block)) {
                    Block aboveBlock = block.getRelative(BlockFace.UP);
                    // The can...GrowUp check looks at the block above the whole column, while this
                    // line looks right above the sampled block. So a block is added only when the
                    // sampled block is the top of its column.
                    if (aboveBlock.getType() == Material.AIR) {
                        aboveBlock.setType(Material.BAMBOO);
                        addGrowthParticles(aboveBlock.getLocation().add(0.5, 0.5, 0.5));
                    }
                }
                break;
                
            case CACTUS:
            case SUGAR_CANE:
                if (canVerticalCropGrowUp(block, 3)) {
                    Block aboveBlock = block.getRelative(BlockFace.UP);
                    if (aboveBlock.getType() == Material.AIR) {
                        aboveBlock.setType(type);
                        addGrowthParticles(aboveBlock.getLocation().add(0.5, 0.5, 0.5));
                    }
                }
                break;
        }
    }

    /**
     * Counts bamboo upward from the given block only, not from the column's base. Example: a
     * sampled block with two bamboo above it and air over those counts 3, so growth is allowed.
     */
    private boolean canBambooGrowUp(Block block) {
        int height = 0;
        Block current = block;
        while (current.getType() == Material.BAMBOO && height < 16) {
            current = current.getRelative(BlockFace.UP);
            height++;
        }
        return height < 16 && current.getType() == Material.AIR;
    }

    /**
     * maxHeight is 3 for both callers. Example: a cactus with one more cactus above it counts 2,
     * and air above that gives true, which makes the column 3 tall.
     */
    private boolean canVerticalCropGrowUp(Block block, int maxHeight) {
        int height = 0;
        Block current = block;
        Material type = block.getType();
        
        while (current.getType() == type && height < maxHeight) {
            current = current.getRelative(BlockFace.UP);
            height++;
        }
        return height < maxHeight && current.getType() == Material.AIR;
    }

    /**
     * Callers add 0.5 on each axis so the 3 particles spread around the block's centre.
     */
    private void addGrowthParticles(Location location) {
        World world = location.getWorld();
        world.spawnParticle(Particle.HAPPY_VILLAGER, location, 3, 0.3, 0.3, 0.3, 0.1);
    }

    // Event handling for natural crop growth
    @EventHandler
    public void onBlockGrow(BlockGrowEvent event) {
        // The event lets vanilla growth through, cancels it, or queues an extra step. Worlds or
        // season data that are disabled, and the two config toggles, leave the event untouched.
        Block block = event.getBlock();
        World world = block.getWorld();
        SeasonData seasonData = plugin.getSeasonManager().getSeasonData(world);
        
        if (!plugin.isWorldEnabled(world) || !seasonData.isEnabled()) return;
        if (!plugin.getConfig().getBoolean("general.enable-crop-modifiers", true)) return;
        if (!cropsConfig.getBoolean("enabled", true)) return;
        
        Season season = seasonData.getCurrentSeason();
        Material cropType = block.getType();
        
        // Check if crop is allowed in current season
        if (season == Season.WINTER && cropsConfig.getBoolean("winterGrowth.basedOnConditions", true)) {
            if (!canGrowInWinter(block)) {
                event.setCancelled(true);
                return;
            }
        }
        if (season == Season.WINTER) {
            Set<Material> allowedCrops = seasonalCrops.get(Season.WINTER);
            if (allowedCrops == null || !allowedCrops.contains(cropType)) {
                // Only allow reduced growth chance
                if (random.nextDouble() > plugin.getConfig().getDouble("crops.winter-crop-restriction", 0.1)) {
                    event.setCancelled(true);
                    return;
                }
            }
        }
        
        // The optimal-season bonus here is 1.2, while the timer and getGrowthModifier use 1.3. The
        // environment modifier is not applied on this path.
        double modifier = growthModifiers.getOrDefault(season, 1.0);
        
        // Apply seasonal modifier
        Season optimal = optimalSeasons.get(cropType);
        if (optimal == season) {
            modifier *= 1.2; // 20% bonus for optimal season
        }
        
        // A modifier of 1 or more always passes this roll. In default winter, 0.3 passes directly;
        // the other 0.7 is cancelled with chance 0.7. That gives 0.3 + 0.7 × 0.3 = 0.51 overall,
        // and 0.051 for a non-winter crop after the 0.1 restriction.
        if (random.nextDouble() < modifier) {
            // Crop grows naturally, possibly with bonus
            if (modifier > 1.5 && random.nextDouble() < 0.2) {
                // 20% chance for double growth in high-modifier seasons
                plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                    // Runs one tick later so the extra step builds on the state vanilla has just
                    // applied. The check skips blocks that are no longer ageable, for example
                    // after being harvested.
                    if (block.getBlockData() instanceof Ageable) {
                        advanceCropGrowth(block);
                    }
                }, 1L);
            }
        } else {
            // Cancel growth in unfavorable conditions
            if (modifier < 1.0 && random.nextDouble() < (1.0 - modifier)) {
                event.setCancelled(true);
            }
        }
    }

    @EventHandler
    public void onStructureGrow(StructureGrowEvent event) {
        World world = event.getWorld();
        SeasonData seasonData = plugin.getSeasonManager().getSeasonData(world);
        
        if (!plugin.isWorldEnabled(world) || !seasonData.isEnabled()) return;
        if (!plugin.getConfig().getBoolean("general.enable-crop-modifiers", true)) return;
        if (!cropsConfig.getBoolean("enabled", true)) return;
        
        Season season = seasonData.getCurrentSeason();
        
        // Apply seasonal modifications to tree growth
        switch (season) {
            // Lets tree growth through with chance 0.2; the other seasons leave it unchanged.
            case WINTER:
                // Reduce tree growth in winter
                if (random.nextDouble() > 0.2) { // 80% chance to cancel
                    event.setCancelled(true);
                }
                break;
            case SPRING:
                if (random.nextDouble() < 0.3) {
                }
                break;
        }
    }

    // Public API methods
    public double getGrowthModifier(Season season, Material cropType) {
        // Combines only the season rate and the 1.3 optimal bonus; environment and winter rules
        // are left out. Example with defaults: summer wheat gives 2.0 × 1.3 = 2.6.
        double base = growthModifiers.getOrDefault(season, 1.0);
        Season optimal = optimalSeasons.get(cropType);
        if (optimal == season) {
            base *= 1.3;
        }
        return base;
    }

    public boolean isOptimalSeason(Material cropType, Season season) {
        // season must not be null, or equals is called on null. Unlisted materials give false.
        return season.equals(optimalSeasons.get(cropType));
    }

    public Set<Material> getCropsForSeason(Season season) {
        // Returns a copy, so callers cannot change the table; a season with no set gives an empty
        // set.
        return new HashSet<>(seasonalCrops.getOrDefault(season, new HashSet<>()));
    }

    /**
     * Advances each crop block in a box of (2r+1) × 5 × (2r+1) by one step, with no season or
     * chance checks. Example: radius 3 visits 7 × 5 × 7 = 245 blocks. A negative radius visits
     * none.
     */
    public void forceCropGrowth(Location location, int radius) {
        // Force advance growth for crops in a radius
        for (int x = -radius; x <= radius; x++) {
            for (int y = -2; y <= 2; y++) {
                for (int z = -radius; z <= radius; z++) {
                    Location checkLoc = location.clone().add(x, y, z);
                    Block block = checkLoc.getBlock();
                    if (cropTypes.contains(block.getType())) {
                        advanceCropGrowth(block);
                    }
                }
            }
        }
    }
}

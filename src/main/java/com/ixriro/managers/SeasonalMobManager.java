/*
 * Spawns extra seasonal mobs around players on a repeating timer and adjusts natural spawns to fit
 * each world's current season. The constructor loads mobs.yml, builds the per-season spawn lists,
 * the restriction lists and the baby set, and only then starts the timer. Each timer run goes
 * through every enabled world and makes a few chance-gated attempts. Each attempt picks a mob,
 * looks for an open spot near a random player, checks the biome, spawns the mob, may make it a
 * baby in spring, and may tag it with a season name. The spawn listener reads the same maps to
 * cancel restricted natural spawns, tag seasonal ones and turn spring animals into babies.
 */
package com.ixriro.managers;

import com.ixriro.IxriRoPlugin;
import com.ixriro.models.Season;
import com.ixriro.models.SeasonData;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Animals;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class SeasonalMobManager implements Listener {
    private final IxriRoPlugin plugin;
    private final Random random;
    /**
     * Candidate mobs for each season. After initialisation WINTER, SPRING, SUMMER and FALL each
     * hold a list, either from the config or from the defaults. The default lists come from
     * Arrays.asList and are fixed-size.
     */
    private final Map<Season, List<EntityType>> seasonalMobs;
    /**
     * Only WINTER and SUMMER get an entry. Any other season returns null, which onCreatureSpawn
     * treats as no restriction.
     */
    private final Map<Season, List<EntityType>> restrictedMobs;
    private final Set<EntityType> babyAnimalTypes;
    /**
     * Read once in the constructor, so edits to mobs.yml are not seen by this instance. If the
     * file is missing, every lookup falls back to the default written beside it.
     */
    private final FileConfiguration mobsConfig;

    public SeasonalMobManager(IxriRoPlugin plugin) {
        this.plugin = plugin;
        this.random = new Random();
        this.seasonalMobs = new HashMap<>();
        this.restrictedMobs = new HashMap<>();
        this.babyAnimalTypes = new HashSet<>();
        this.mobsConfig = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "mobs.yml"));
        
        // The maps must be filled before the timer starts, because its first run has no delay.
        initializeSeasonalMobs();
        initializeBabyAnimals();
        startSeasonalSpawning();
    }

    private void initializeSeasonalMobs() {
        for (Season season : Season.values()) {
            // Reads keys such as "seasons.WINTER.ALL". Only a non-empty parsed list is stored, so
            // a list made up entirely of unknown names leaves the built-in default in place.
            List<EntityType> configuredMobs = parseEntityList(mobsConfig.getStringList("seasons." + season.name() + ".ALL"));
            if (!configuredMobs.isEmpty()) {
                seasonalMobs.put(season, configuredMobs);
            }
        }

        // putIfAbsent keeps any list loaded from the config and fills only the seasons that are
        // still missing.
        seasonalMobs.putIfAbsent(Season.WINTER, Arrays.asList(EntityType.POLAR_BEAR, EntityType.STRAY, EntityType.WOLF, EntityType.FOX));
        seasonalMobs.putIfAbsent(Season.SPRING, Arrays.asList(EntityType.RABBIT, EntityType.BEE, EntityType.CHICKEN, EntityType.PIG, EntityType.COW));
        seasonalMobs.putIfAbsent(Season.SUMMER, Arrays.asList(EntityType.PARROT, EntityType.OCELOT, EntityType.TROPICAL_FISH, EntityType.TURTLE, EntityType.DOLPHIN));
        seasonalMobs.putIfAbsent(Season.FALL, Arrays.asList(EntityType.WITCH, EntityType.BAT, EntityType.SPIDER, EntityType.ENDERMAN));
        
        // Define restricted mobs per season
        restrictedMobs.put(Season.WINTER, Arrays.asList(EntityType.TROPICAL_FISH, EntityType.PARROT, EntityType.OCELOT));
        restrictedMobs.put(Season.SUMMER, Arrays.asList(EntityType.POLAR_BEAR, EntityType.STRAY, EntityType.SNOW_GOLEM));
    }

    private List<EntityType> parseEntityList(List<String> entityNames) {
        List<EntityType> entities = new ArrayList<>();
        for (String entityName : entityNames) {
            // Upper-casing with Locale.ROOT turns "polar_bear" into POLAR_BEAR. The replace maps
            // the name "snowman" to SNOW_GOLEM, and it also rewrites that substring anywhere
            // inside a longer name.
            String normalized = entityName.toUpperCase(Locale.ROOT).replace("SNOWMAN", "SNOW_GOLEM");
            try {
                entities.add(EntityType.valueOf(normalized));
            } catch (IllegalArgumentException ignored) {
                // A bad name is logged and skipped, and the rest of the list is still parsed.
                plugin.getLogger().warning("Unknown seasonal mob type in mobs.yml: " + entityName);
            }
        }
        return entities;
    }

    private void initializeBabyAnimals() {
        // Animals that can spawn as babies in spring
        babyAnimalTypes.addAll(Arrays.asList(EntityType.COW, EntityType.PIG, EntityType.SHEEP, 
            EntityType.CHICKEN, EntityType.RABBIT, EntityType.HORSE, EntityType.WOLF, EntityType.CAT));
    }

    private void startSeasonalSpawning() {
        new BukkitRunnable() {
            @Override
            public void run() {
                for (World world : plugin.getServer().getWorlds()) {
                    if (!plugin.isWorldEnabled(world)) continue;
                    
                    SeasonData seasonData = plugin.getSeasonManager().getSeasonData(world);
                    // Any one of the three switches being off skips the world. Both config
                    // switches default to true.
                    if (!seasonData.isEnabled() ||
                        !plugin.getConfig().getBoolean("general.enable-seasonal-mobs", true) ||
                        !mobsConfig.getBoolean("enabled", true)) {
                        continue;
                    }

                    spawnSeasonalMobs(world, seasonData.getCurrentSeason());
                }
            }
        }.runTaskTimer(plugin, 0L, 600L); // Every 30 seconds
    }

    private void spawnSeasonalMobs(World world, Season season) {
        List<EntityType> mobs = seasonalMobs.get(season);
        if (mobs == null || mobs.isEmpty()) return;

        // chance is a percentage: nextInt(100) yields 0–99, so with chance 3 each attempt succeeds
        // 3% of the time. With 3 attempts that gives about 0.09 spawn tries per world per cycle.
        int attempts = mobsConfig.getInt("attempts-per-cycle", 3);
        int chance = mobsConfig.getInt("chance", 3);
        
        for (int i = 0; i < attempts; i++) {
            if (random.nextInt(100) < chance) {
                // Each entry is drawn uniformly, so a type listed twice in the config is picked
                // twice as often.
                EntityType mobType = mobs.get(random.nextInt(mobs.size()));
                Location spawnLoc = findSuitableSpawnLocation(world, mobType);
                if (spawnLoc != null) {
                    // A location that fails the biome check is dropped, and that attempt is not
                    // retried.
                    if (canSpawnInBiome(mobType, spawnLoc.getBlock().getBiome())) {
                        LivingEntity mob = (LivingEntity) world.spawnEntity(spawnLoc, mobType);
                        
                        // Spring baby animals
                        if (season == Season.SPRING && babyAnimalTypes.contains(mobType) && mob instanceof Animals) {
                            if (random.nextDouble() < plugin.getConfig().getDouble("mobs.spring-baby-animal-chance", 0.7)) {
                                ((Animals) mob).setBaby();
                            }
                        }
                        
                        applySeasonalEffects(mob, season);
                    }
                }
            }
        }
    }

    private Location findSuitableSpawnLocation(World world, EntityType type) {
        List<Player> players = world.getPlayers();
        // With no players in the world this returns null, and the caller skips the attempt.
        if (players.isEmpty()) return null;

        // A new random player is chosen on every call, so spawns spread across everyone in the
        // world.
        Player targetPlayer = players.get(random.nextInt(players.size()));
        int radius = mobsConfig.getInt("spawn-radius", 48);
        
        for (int attempts = 0; attempts < 10; attempts++) {
            // nextInt(2r+1) - r gives an offset from -r to r. With the default radius 48 that is
            // nextInt(97) - 48.
            int x = targetPlayer.getLocation().getBlockX() + random.nextInt(radius * 2 + 1) - radius;
            int z = targetPlayer.getLocation().getBlockZ() + random.nextInt(radius * 2 + 1) - radius;
            // The +1 puts the feet on the block above the highest non-air block; a water mob
            // stays in that block.
            int y = world.getHighestBlockYAt(x, z) + (isWaterMob(type) ? 0 : 1);
            
            // Adding 0.5 centres the mob on the block so it does not clip into its neighbours.
            Location loc = new Location(world, x + 0.5, y, z + 0.5);
            if (isSuitableSpawnLocation(loc, type)) {
                return loc;
            }
        }
        return null;
    }

    private boolean isSuitableSpawnLocation(Location loc, EntityType type) {
        // The location is cloned before each offset because add and subtract change the Location
        // they are called on.
        Material below = loc.clone().subtract(0, 1, 0).getBlock().getType();
        Material at = loc.getBlock().getType();
        Material above = loc.clone().add(0, 1, 0).getBlock().getType();
        
        // The check needs a solid floor and exactly AIR at feet and head, so plants or water there
        // fail; a water mob needs WATER at its feet instead. Sky light must be above 7, which
        // rules out caves and roofed spots.
        return (isWaterMob(type) ? at == Material.WATER : below.isSolid() && at == Material.AIR) && 
               above == Material.AIR && 
               loc.getBlock().getLightFromSky() > 7;
    }

    private boolean isWaterMob(EntityType type) {
        // Only these two types take the in-water path. TURTLE is treated as a land mob here.
        return type == EntityType.TROPICAL_FISH || type == EntityType.DOLPHIN;
    }

    private boolean canSpawnInBiome(EntityType type, Biome biome) {
        // All checks below are substring tests on this key name, so for example any name that
        // contains "ocean" passes for the sea mobs.
        String biomeName = plugin.getBiomeColorManager().getBiomeKeyName(biome);
        
        switch (type) {
            case POLAR_BEAR:
                return biomeName.contains("frozen") || biomeName.contains("snowy") || biomeName.contains("ice");
            case TROPICAL_FISH:
            case TURTLE:
            case DOLPHIN:
                return biomeName.contains("ocean") || biomeName.contains("beach") || biomeName.contains("warm");
            case PARROT:
            case OCELOT:
                return biomeName.contains("jungle");
            case FOX:
                return biomeName.contains("taiga") || biomeName.contains("snow");
            case RABBIT:
                // Rabbits are refused only where the name contains "desert" or "nether".
                return !biomeName.contains("desert") && !biomeName.contains("nether");
            // Any type not listed above, including all the fall mobs, may spawn in every biome.
            default:
                return true;
        }
    }

    private void applySeasonalEffects(LivingEntity mob, Season season) {
        // Turns an enum name into readable text, for example POLAR_BEAR becomes "polar bear".
        String mobName = mob.getType().name().toLowerCase(Locale.ROOT).replace('_', ' ');

        // All four seasons use the same 30% roll and the same hidden-name handling. Only the
        // formatting prefix and the label differ.
        switch (season) {
            case WINTER:
                if (random.nextDouble() < 0.3) { // 30% chance to mark as winter mob
                    mob.setCustomName("§b[Winter] " + mobName);
                    // With visibility off, the tag is not shown above the mob at all times.
                    mob.setCustomNameVisible(false);
                }
                break;
            case SPRING:
                if (random.nextDouble() < 0.3) { // 30% chance to mark as spring mob
                    mob.setCustomName("§a[Spring] " + mobName);
                    mob.setCustomNameVisible(false);
                }
                break;
            case SUMMER:
                if (random.nextDouble() < 0.3) { // 30% chance to mark as summer mob
                    mob.setCustomName("§e[Summer] " + mobName);
                    mob.setCustomNameVisible(false);
                }
                break;
            case FALL:
                if (random.nextDouble() < 0.3) { // 30% chance to mark as fall mob
                    mob.setCustomName("§6[Fall] " + mobName);
                    mob.setCustomNameVisible(false);
                }
                break;
        }
    }

    @EventHandler
    public void onCreatureSpawn(CreatureSpawnEvent event) {
        // Only natural spawns are adjusted. Spawns from any other reason pass through unchanged.
        if (event.getSpawnReason() != CreatureSpawnEvent.SpawnReason.NATURAL) return;
        
        World world = event.getLocation().getWorld();
        // getWorld can return null for a detached location, so that case is guarded before the
        // world is used.
        if (world == null || !plugin.isWorldEnabled(world)) return;
        
        SeasonData seasonData = plugin.getSeasonManager().getSeasonData(world);
        if (!seasonData.isEnabled() ||
            !plugin.getConfig().getBoolean("general.enable-seasonal-mobs", true) ||
            !mobsConfig.getBoolean("enabled", true)) {
            return;
        }
        
        Season season = seasonData.getCurrentSeason();
        EntityType type = event.getEntityType();
        
        // Check for restricted mobs
        List<EntityType> restricted = restrictedMobs.get(season);
        // The cancellation is probabilistic. At the default 0.7, about 70% of natural polar bear
        // spawns in summer are cancelled. The return stops a cancelled mob from also being tagged.
        if (restricted != null && restricted.contains(type) &&
            random.nextDouble() < plugin.getConfig().getDouble("mobs.seasonal-restriction-chance", 0.7)) {
            event.setCancelled(true);
            return;
        }
        
        // Apply seasonal effects to seasonal mobs
        List<EntityType> seasonal = seasonalMobs.get(season);
        if (seasonal != null && seasonal.contains(type)) {
            applySeasonalEffects(event.getEntity(), season);
        }
        
        // Spring baby animals
        if (season == Season.SPRING && babyAnimalTypes.contains(type)) {
            LivingEntity entity = event.getEntity();
            if (entity instanceof Animals) {
                if (random.nextDouble() < plugin.getConfig().getDouble("mobs.spring-baby-animal-chance", 0.7)) {
                    ((Animals) entity).setBaby();
                }
            }
        }
    }

    // Spawns a random seasonal mob near the given location
    public void spawnSeasonalMobNear(Location loc, Season season) {
        List<EntityType> mobs = seasonalMobs.get(season);
        if (mobs == null || mobs.isEmpty()) return;

        EntityType type = mobs.get(random.nextInt(mobs.size()));
        // The offsets range from -10 to 9 on each axis. Unlike the timer, this makes a single try
        // with no chance roll, no retry and no baby roll.
        Location spawnLoc = loc.clone().add(random.nextInt(20) - 10, 0, random.nextInt(20) - 10);
        // Y is replaced by the surface height at the shifted x/z. The +1 is skipped for water
        // mobs, as in findSuitableSpawnLocation.
        spawnLoc.setY(loc.getWorld().getHighestBlockYAt(spawnLoc) + (isWaterMob(type) ? 0 : 1));

        if (isSuitableSpawnLocation(spawnLoc, type) && canSpawnInBiome(type, spawnLoc.getBlock().getBiome())) {
            LivingEntity mob = (LivingEntity) loc.getWorld().spawnEntity(spawnLoc, type);
            applySeasonalEffects(mob, season);
        }
    }

    public List<EntityType> getSeasonalMobs(Season season) {
        // Returns a copy so callers cannot change the internal lists. A season with no entry
        // yields an empty list.
        return new ArrayList<>(seasonalMobs.getOrDefault(season, new ArrayList<>()));
    }

    public boolean isSeasonalMob(EntityType type, Season season) {
        List<EntityType> mobs = seasonalMobs.get(season);
        return mobs != null && mobs.contains(type);
    }
}

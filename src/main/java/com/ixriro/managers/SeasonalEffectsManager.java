/*
 * Drives the plugin's seasonal atmosphere with three repeating Bukkit timers started from the
 * constructor. One spawns particles around opted-in players, one now and then plays them a sound,
 * and one samples loaded chunks in each enabled world to spawn weather-like particles and
 * sometimes place flowers, mushrooms or powder snow. Every timer checks the plugin's world toggle,
 * a config flag and the world's SeasonData, then dispatches on the current Season to per-season
 * helpers. Particle and sound pools sit in two maps filled before the timers start, and a set of
 * opted-in player UUIDs gates only the player-centred timers. Public methods also play a one-off
 * transition burst with a chat banner and spawn named effects on demand.
 */
package com.ixriro.managers;

import com.ixriro.IxriRoPlugin;
import com.ixriro.models.Season;
import com.ixriro.models.SeasonData;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Manages seasonal particle effects, ambient effects, and environmental effects
 */
public class SeasonalEffectsManager {
    
    private final IxriRoPlugin plugin;
    private final Random random;
    /**
     * Particle pool per season; spawnAmbientParticles and spawnDefaultSeasonEffect pick one at
     * random, and spawnSeasonalParticle relies on the pick coming from the same season's list.
     */
    private final Map<Season, List<Particle>> seasonalParticles;
    private final Map<Season, List<Sound>> seasonalSounds;
    /**
     * UUIDs of players who opted in to ambient particles and sounds; the environmental timer does
     * not look at it. Only enableEffectsForPlayer adds and only disableEffectsForPlayer removes
     * entries, so a player starts outside it.
     */
    private final Set<UUID> playersWithEffects;
    
    public SeasonalEffectsManager(IxriRoPlugin plugin) {
        this.plugin = plugin;
        this.random = new Random();
        this.seasonalParticles = new HashMap<>();
        this.seasonalSounds = new HashMap<>();
        this.playersWithEffects = new HashSet<>();
        
        // The pools are filled before the timers are scheduled, so the first runs already find a
        // list for every season.
        initializeSeasonalParticles();
        initializeSeasonalSounds();
        startSeasonalEffects();
    }
    
    /**
     * Each season gets a fixed-size list; FALL's FALLING_DUST, BLOCK and ITEM need extra data,
     * which spawnSeasonalParticle supplies in its FALL branch.
     */
    private void initializeSeasonalParticles() {
        // Spring particles
        seasonalParticles.put(Season.SPRING, Arrays.asList(
            Particle.HAPPY_VILLAGER,
            Particle.COMPOSTER,
            Particle.HEART,
            Particle.CHERRY_LEAVES
        ));
        
        // Summer particles
        seasonalParticles.put(Season.SUMMER, Arrays.asList(
            Particle.FLAME,
            Particle.END_ROD,
            Particle.GLOW,
            Particle.WAX_ON,
            Particle.ELECTRIC_SPARK
        ));
        
        // Fall particles
        seasonalParticles.put(Season.FALL, Arrays.asList(
            Particle.FALLING_DUST,
            Particle.COMPOSTER,
            Particle.BLOCK,
            Particle.ITEM
        ));
        
        // Winter particles
        seasonalParticles.put(Season.WINTER, Arrays.asList(
            Particle.SNOWFLAKE,
            Particle.CLOUD,
            Particle.WHITE_ASH,
            Particle.ITEM_SNOWBALL
        ));
    }
    
    /**
     * Five sounds per season, so playAmbientSound's uniform pick gives each one a 1 in 5 chance
     * per play.
     */
    private void initializeSeasonalSounds() {
        // Spring sounds
        seasonalSounds.put(Season.SPRING, Arrays.asList(
            Sound.BLOCK_GRASS_STEP,
            Sound.ENTITY_BEE_LOOP,
            Sound.BLOCK_CHERRY_LEAVES_BREAK,
            Sound.ENTITY_CHICKEN_EGG,
            Sound.BLOCK_AZALEA_LEAVES_BREAK
        ));
        
        // Summer sounds
        seasonalSounds.put(Season.SUMMER, Arrays.asList(
            Sound.BLOCK_FIRE_AMBIENT,
            Sound.ENTITY_BLAZE_AMBIENT,
            Sound.BLOCK_LAVA_POP,
            Sound.ENTITY_TROPICAL_FISH_AMBIENT,
            Sound.ENTITY_PARROT_AMBIENT
        ));
        
        // Fall sounds
        seasonalSounds.put(Season.FALL, Arrays.asList(
            Sound.BLOCK_GRASS_BREAK,
            Sound.ENTITY_ITEM_PICKUP,
            Sound.BLOCK_COMPOSTER_READY,
            Sound.ENTITY_WITCH_AMBIENT,
            Sound.AMBIENT_CAVE
        ));
        
        // Winter sounds
        seasonalSounds.put(Season.WINTER, Arrays.asList(
            Sound.BLOCK_SNOW_STEP,
            Sound.ENTITY_POLAR_BEAR_AMBIENT,
            Sound.BLOCK_GLASS_BREAK,
            Sound.ENTITY_STRAY_AMBIENT,
            Sound.WEATHER_RAIN
        ));
    }
    
    /**
     * Schedules three synchronous repeating tasks starting on the next tick; no handle is kept, so
     * this class cannot cancel them one by one.
     */
    private void startSeasonalEffects() {
        // Ambient particle effects
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : plugin.getServer().getOnlinePlayers()) {
                    // The flag is read for every player on every run, so changing it applies on
                    // the next run, and the default of true leaves effects on when the key is
                    // missing.
                    if (!plugin.isWorldEnabled(player.getWorld()) || 
                        !plugin.getConfig().getBoolean("general.enable-ambient-effects", true)) {
                        continue;
                    }
                    
                    // Being in an enabled world is not enough; only players added through
                    // enableEffectsForPlayer get particles.
                    if (playersWithEffects.contains(player.getUniqueId())) {
                        World world = player.getWorld();
                        SeasonData seasonData = plugin.getSeasonManager().getSeasonData(world);
                        
                        // Season data is fetched for the player's current world, so someone moving
                        // between worlds follows each world's own season.
                        if (!seasonData.isEnabled()) continue;
                        
                        spawnAmbientParticles(player, seasonData.getCurrentSeason());
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, 40L); // Every 2 seconds
        
        // Ambient sound effects
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : plugin.getServer().getOnlinePlayers()) {
                    if (!plugin.isWorldEnabled(player.getWorld()) || 
                        !plugin.getConfig().getBoolean("general.enable-ambient-effects", true)) {
                        continue;
                    }
                    
                    if (playersWithEffects.contains(player.getUniqueId())) {
                        World world = player.getWorld();
                        SeasonData seasonData = plugin.getSeasonManager().getSeasonData(world);
                        
                        if (!seasonData.isEnabled()) continue;
                        
                        // Rolled separately per player per run; at one run per 200 ticks an
                        // opted-in player hears about one sound every ten runs, roughly every 100
                        // seconds at 20 ticks per second.
                        if (random.nextDouble() < 0.1) { // 10% chance every 10 seconds
                            playAmbientSound(player, seasonData.getCurrentSeason());
                        }
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, 200L); // Every 10 seconds
        
        // Environmental effects
        new BukkitRunnable() {
            @Override
            public void run() {
                // Works per world rather than per player, so these effects happen whether or not
                // anyone opted in, and they use the separate enable-season-effects flag.
                for (World world : plugin.getServer().getWorlds()) {
                    if (!plugin.isWorldEnabled(world) || 
                        !plugin.getConfig().getBoolean("general.enable-season-effects", true)) {
                        continue;
                    }
                    
                    SeasonData seasonData = plugin.getSeasonManager().getSeasonData(world);
                    if (!seasonData.isEnabled()) continue;
                    
                    applyEnvironmentalEffects(world, seasonData.getCurrentSeason());
                }
            }
        }.runTaskTimer(plugin, 0L, 100L); // Every 5 seconds
    }
    
    /**
     * Picks one particle type per call and spawns three batches of it at random points near the
     * player.
     */
    private void spawnAmbientParticles(Player player, Season season) {
        Location loc = player.getLocation();
        List<Particle> particles = seasonalParticles.get(season);
        
        if (particles == null || particles.isEmpty()) return;
        
        // Check if player is in an area where particles should appear
        if (loc.getBlock().getLightFromSky() < 10) return; // Too dark
        
        // The sky-light check above uses the player's own block, so players under cover or
        // underground with sky light below 10 get nothing this run.
        Particle particle = particles.get(random.nextInt(particles.size()));
        
        // Spawn particles around the player
        for (int i = 0; i < 3; i++) {
            // (random - 0.5) * 10 gives -5 to just under +5 on X and Z, and random * 3 gives 0 to
            // just under 3 above the feet; a roll of 0.9 on X moves the point 4 blocks east.
            Location spawnLoc = loc.clone().add(
                (random.nextDouble() - 0.5) * 10,
                random.nextDouble() * 3,
                (random.nextDouble() - 0.5) * 10
            );
            
            spawnSeasonalParticle(spawnLoc, particle, season);
        }
    }
    
    /**
     * Arguments after the location are count, X/Y/Z spread and extra speed, tuned per particle.
     * Both callers draw the particle from this season's pool, so only the FALL branch meets
     * particles that need data.
     */
    private void spawnSeasonalParticle(Location loc, Particle particle, Season season) {
        World world = loc.getWorld();
        
        switch (season) {
            case SPRING:
                if (particle == Particle.CHERRY_LEAVES) {
                    world.spawnParticle(particle, loc, 5, 0.5, 0.5, 0.5, 0.01);
                } else if (particle == Particle.HAPPY_VILLAGER) {
                    world.spawnParticle(particle, loc, 2, 0.3, 0.3, 0.3, 0.1);
                } else {
                    world.spawnParticle(particle, loc, 3, 0.4, 0.4, 0.4, 0.05);
                }
                break;
                
            case SUMMER:
                if (particle == Particle.FLAME) {
                    world.spawnParticle(particle, loc, 1, 0.1, 0.1, 0.1, 0.01);
                } else if (particle == Particle.ELECTRIC_SPARK) {
                    world.spawnParticle(particle, loc, 3, 0.2, 0.2, 0.2, 0.1);
                } else {
                    world.spawnParticle(particle, loc, 2, 0.3, 0.3, 0.3, 0.02);
                }
                break;
                
            case FALL:
                if (particle == Particle.FALLING_DUST || particle == Particle.BLOCK) {
                    // FALLING_DUST and BLOCK take block data, and orange terracotta sets their colour.
                    world.spawnParticle(particle, loc, 5, 0.8, 0.3, 0.8, 0.1, Material.ORANGE_TERRACOTTA.createBlockData());
                } else if (particle == Particle.ITEM) {
                    // ITEM takes an ItemStack.
                    world.spawnParticle(particle, loc, 4, 0.6, 0.2, 0.6, 0.05, new ItemStack(Material.WHEAT));
                } else {
                    // COMPOSTER is the only FALL pool entry that reaches this data-free call.
                    world.spawnParticle(particle, loc, 4, 0.6, 0.2, 0.6, 0.05);
                }
                break;
                
            case WINTER:
                if (particle == Particle.SNOWFLAKE) {
                    // The Y spread of 2.0 is larger than X and Z, so snowflakes fill a taller
                    // column than the other winter particles.
                    world.spawnParticle(particle, loc, 8, 1.0, 2.0, 1.0, 0.01);
                } else if (particle == Particle.WHITE_ASH) {
                    world.spawnParticle(particle, loc, 6, 0.7, 1.5, 0.7, 0.02);
                } else {
                    world.spawnParticle(particle, loc, 3, 0.5, 0.5, 0.5, 0.01);
                }
                break;
        }
    }
    
    /**
     * Plays only to this player, so others nearby do not hear it. nextFloat is in [0, 1), so
     * volume lands in [0.3, 0.5) and pitch in [0.8, 1.2); a roll of 0.5 gives volume 0.4 and pitch
     * 1.0.
     */
    private void playAmbientSound(Player player, Season season) {
        List<Sound> sounds = seasonalSounds.get(season);
        if (sounds == null || sounds.isEmpty()) return;
        
        Sound sound = sounds.get(random.nextInt(sounds.size()));
        float volume = 0.3f + random.nextFloat() * 0.2f; // 0.3-0.5
        float pitch = 0.8f + random.nextFloat() * 0.4f; // 0.8-1.2
        
        player.playSound(player.getLocation(), sound, volume, pitch);
    }
    
    /**
     * Chunks are drawn with replacement, so one chunk can be chosen twice in a run; one loaded
     * chunk gets one pick, two get two, three or more get three.
     */
    private void applyEnvironmentalEffects(World world, Season season) {
        // Apply effects to random chunks
        Chunk[] chunks = world.getLoadedChunks();
        // Returning on an empty array keeps nextInt from getting a bound of zero, which would
        // throw.
        if (chunks.length == 0) return;
        
        // Apply effects to a few random chunks each cycle
        for (int i = 0; i < Math.min(3, chunks.length); i++) {
            Chunk chunk = chunks[random.nextInt(chunks.length)];
            applyChunkEffects(chunk, season);
        }
    }
    
    private void applyChunkEffects(Chunk chunk, Season season) {
        World world = chunk.getWorld();
        
        // Apply effects to random blocks in the chunk
        for (int i = 0; i < 5; i++) {
            // Shifting a chunk coordinate left by 4 gives its first block coordinate: chunk X 3
            // covers blocks 48 to 63, and nextInt(16) picks one of them.
            int x = (chunk.getX() << 4) + random.nextInt(16);
            int z = (chunk.getZ() << 4) + random.nextInt(16);
            // One above the highest non-air block is the first free block over the surface: a
            // highest block at 64 gives y 65, so effects sit on top of terrain or foliage.
            int y = world.getHighestBlockYAt(x, z) + 1;
            
            Location loc = new Location(world, x, y, z);
            
            // Check if location is suitable for effects
            if (loc.getBlock().getLightFromSky() < 10) continue;
            
            // Points with sky light under 10 were skipped, so a chunk's five tries can yield fewer
            // than five effects.
            applySeasonalEnvironmentalEffect(loc, season);
        }
    }
    
    private void applySeasonalEnvironmentalEffect(Location loc, Season season) {
        switch (season) {
            case SPRING:
                applySpringEffects(loc);
                break;
            case SUMMER:
                applySummerEffects(loc);
                break;
            case FALL:
                applyFallEffects(loc);
                break;
            case WINTER:
                applyWinterEffects(loc);
                break;
        }
    }
    
    /**
     * The two rolls are independent, so one point can get a flower and dripping water in the same
     * call.
     */
    private void applySpringEffects(Location loc) {
        // Chance for flower growth
        if (random.nextDouble() < 0.05) { // 5% chance
            // A flower is placed in the sampled block only when it is air and grass lies directly
            // below it.
            Block ground = loc.clone().subtract(0, 1, 0).getBlock();
            if (ground.getType() == Material.GRASS_BLOCK) {
                Block above = loc.getBlock();
                if (above.getType() == Material.AIR) {
                    Material[] flowers = {
                        Material.POPPY, Material.DANDELION, Material.BLUE_ORCHID,
                        Material.ALLIUM, Material.AZURE_BLUET, Material.OXEYE_DAISY
                    };
                    above.setType(flowers[random.nextInt(flowers.length)]);
                    
                    // Add growth particles
                    loc.getWorld().spawnParticle(Particle.HAPPY_VILLAGER, loc, 5, 0.5, 0.5, 0.5, 0.1);
                }
            }
        }
        
        // Chance for dripping water particles
        if (random.nextDouble() < 0.02) { // 2% chance
            // add moves loc itself up 5 blocks; this is loc's last use in the method.
            loc.getWorld().spawnParticle(Particle.DRIPPING_WATER, loc.add(0, 5, 0), 10, 2, 1, 2, 0.1);
        }
    }
    
    private void applySummerEffects(Location loc) {
        Biome biome = loc.getBlock().getBiome();
        // Biomes match on a substring of their key name, so any biome whose key contains "desert"
        // gets the shimmer.
        if (plugin.getBiomeColorManager().getBiomeKeyName(biome).contains("desert")) {
            // Desert heat shimmer effect
            if (random.nextDouble() < 0.1) { // 10% chance
                loc.getWorld().spawnParticle(Particle.END_ROD, loc.add(0, 2, 0), 3, 1, 1, 1, 0.01);
            }
        }
        
        // Firefly effect at dusk and dawn
        long time = loc.getWorld().getTime();
        // World time runs from 0 to 23999, so the second range means 22001 to 23999; time 13000
        // counts as dusk, while 12000 and 14000 do not.
        if ((time > 12000 && time < 14000) || (time > 22000 && time < 24000)) { // Dusk/dawn
            if (random.nextDouble() < 0.08) { // 8% chance
                loc.getWorld().spawnParticle(Particle.GLOW, loc.add(0, 1, 0), 2, 2, 2, 2, 0.05);
            }
        }
    }
    
    private void applyFallEffects(Location loc) {
        // Falling leaf particles
        World world = loc.getWorld();
        
        if (random.nextDouble() < 0.15) { // 15% chance
            Material[] leafTypes = {
                Material.OAK_LEAVES, Material.BIRCH_LEAVES, Material.JUNGLE_LEAVES
            };
            
            Material leafType = leafTypes[random.nextInt(leafTypes.length)];
            // FALLING_DUST takes block data, here one of three leaf blocks, spawned 8 blocks above
            // the surface point and spread 3 blocks on X and Z.
            world.spawnParticle(Particle.FALLING_DUST, loc.clone().add(0, 8, 0), 
                              10, 3, 2, 3, 0.1, leafType.createBlockData());
        }
        
        // Mushroom growth in dark areas
        Block ground = loc.clone().subtract(0, 1, 0).getBlock();
        Block above = loc.getBlock();
        
        // Needs a 3% roll, grass or dirt below, air at the point and a light level under 8 there,
        // all checked at the surface point chosen by applyChunkEffects.
        if (random.nextDouble() < 0.03 && // 3% chance
            (ground.getType() == Material.GRASS_BLOCK || ground.getType() == Material.DIRT) &&
            above.getType() == Material.AIR && above.getLightLevel() < 8) {
            
            Material mushroom = random.nextBoolean() ? Material.RED_MUSHROOM : Material.BROWN_MUSHROOM;
            above.setType(mushroom);
            world.spawnParticle(Particle.SPORE_BLOSSOM_AIR, loc, 8, 0.5, 0.5, 0.5, 0.02);
        }
    }
    
    private void applyWinterEffects(Location loc) {
        World world = loc.getWorld();
        
        // Falling snow particles
        if (random.nextDouble() < 0.2) { // 20% chance
            // Snow starts 10 blocks above the surface point so it drifts down over the spot.
            world.spawnParticle(Particle.SNOWFLAKE, loc.clone().add(0, 10, 0), 
                              15, 4, 3, 4, 0.02);
        }
        
        // Powder snow on cold solid ground
        Block ground = loc.clone().subtract(0, 1, 0).getBlock();
        Block above = loc.getBlock();
        
        // Powder snow needs a 2% roll, solid ground, an air block to fill and a world temperature
        // below 0.2 for that block column.
        if (random.nextDouble() < 0.02 && // 2% chance
            ground.getType().isSolid() && above.getType() == Material.AIR &&
            world.getTemperature(loc.getBlockX(), loc.getBlockZ()) < 0.2) {
            
            above.setType(Material.POWDER_SNOW);
            world.spawnParticle(Particle.WHITE_ASH, loc, 12, 0.3, 0.3, 0.3, 0.01);
        }
        
        // Cold breath effect for players
        for (Player player : world.getPlayers()) {
            if (player.getLocation().distance(loc) < 20) {
                // The value comes from the plugin's temperature manager; below 5 counts as cold
                // enough for a breath cloud.
                double temp = plugin.getTemperatureManager().getPlayerTemperature(player);
                if (temp < 5 && random.nextDouble() < 0.1) {
                    // The cloud sits 1.5 blocks along the look direction and is raised 1.6 blocks,
                    // in front of the face.
                    Location breathLoc = player.getLocation().add(
                        player.getLocation().getDirection().multiply(1.5)
                    );
                    breathLoc.add(0, 1.6, 0); // At head height
                    
                    world.spawnParticle(Particle.CLOUD, breathLoc, 3, 0.2, 0.1, 0.2, 0.02);
                }
            }
        }
    }
    
    /**
     * Runs once per player in the world and spawns at each player's location; world particles show
     * to anyone nearby, so grouped players see several bursts. fromSeason only affects the chat
     * text.
     */
    public void playSeasonTransitionEffect(World world, Season fromSeason, Season toSeason) {
        for (Player player : world.getPlayers()) {
            Location loc = player.getLocation();
            
            // Special transition particles
            switch (toSeason) {
                case SPRING:
                    world.spawnParticle(Particle.CHERRY_LEAVES, loc.clone().add(0, 2, 0), 
                                      50, 5, 3, 5, 0.1);
                    world.spawnParticle(Particle.HAPPY_VILLAGER, loc, 30, 3, 2, 3, 0.1);
                    player.playSound(loc, Sound.BLOCK_CHERRY_LEAVES_BREAK, 1.0f, 1.2f);
                    break;
                    
                case SUMMER:
                    world.spawnParticle(Particle.FLAME, loc.clone().add(0, 1, 0), 
                                      30, 2, 2, 2, 0.02);
                    world.spawnParticle(Particle.GLOW, loc, 40, 4, 2, 4, 0.05);
                    player.playSound(loc, Sound.BLOCK_FIRE_AMBIENT, 0.8f, 1.5f);
                    break;
                    
                case FALL:
                    world.spawnParticle(Particle.FALLING_DUST, loc.clone().add(0, 5, 0), 
                                      60, 4, 3, 4, 0.1, Material.ORANGE_TERRACOTTA.createBlockData());
                    world.spawnParticle(Particle.ITEM, loc, 20, 2, 1, 2, 0.1, 
                                      new ItemStack(Material.WHEAT));
                    player.playSound(loc, Sound.BLOCK_COMPOSTER_READY, 1.0f, 0.8f);
                    break;
                    
                case WINTER:
                    world.spawnParticle(Particle.SNOWFLAKE, loc.clone().add(0, 6, 0), 
                                      80, 5, 4, 5, 0.02);
                    world.spawnParticle(Particle.WHITE_ASH, loc, 40, 3, 2, 3, 0.01);
                    player.playSound(loc, Sound.BLOCK_GLASS_BREAK, 1.0f, 0.6f);
                    break;
            }
            
            // Show transition message
            String oldColor = plugin.getToggleSeasonColorsCommand().getColor(player, fromSeason);
            String newColor = plugin.getToggleSeasonColorsCommand().getColor(player, toSeason);
            
            // §8§m sets dark gray strikethrough, so this row of spaces shows as a divider line in
            // chat.
            player.sendMessage("§8§m                                    ");
            player.sendMessage("§6§l⟫ Season Transition ⟪");
            player.sendMessage("");
            player.sendMessage("§7" + oldColor + fromSeason.getDisplayName() + 
                             " §8→ " + newColor + toSeason.getDisplayName());
            player.sendMessage("§7The world transforms before your eyes...");
            player.sendMessage("§8§m                                    ");
        }
    }
    
    /**
     * The set is a HashSet, so enabling twice adds nothing new and disabling an absent player
     * changes nothing.
     */
    public void enableEffectsForPlayer(UUID playerId) {
        playersWithEffects.add(playerId);
    }
    
    public void disableEffectsForPlayer(UUID playerId) {
        playersWithEffects.remove(playerId);
    }
    
    public boolean hasEffectsEnabled(UUID playerId) {
        return playersWithEffects.contains(playerId);
    }
    
    /**
     * Names match regardless of case; any other name, including an empty one, falls back to a
     * random particle from the season's pool, and only that fallback uses season.
     */
    public void spawnCustomEffect(Location location, Season season, String effect) {
        switch (effect.toLowerCase()) {
            case "bloom":
                spawnBloomEffect(location);
                break;
            case "harvest":
                spawnHarvestEffect(location);
                break;
            case "frost":
                spawnFrostEffect(location);
                break;
            case "warmth":
                spawnWarmthEffect(location);
                break;
            default:
                spawnDefaultSeasonEffect(location, season);
                break;
        }
    }
    
    /**
     * Location.add changes the passed object, so the second particle and the sound also play one
     * block up, and the caller's Location stays raised; the three named effects below work the
     * same way.
     */
    private void spawnBloomEffect(Location location) {
        World world = location.getWorld();
        world.spawnParticle(Particle.CHERRY_LEAVES, location.add(0, 1, 0), 20, 2, 2, 2, 0.1);
        world.spawnParticle(Particle.HAPPY_VILLAGER, location, 15, 1, 1, 1, 0.1);
        world.playSound(location, Sound.BLOCK_CHERRY_LEAVES_BREAK, 0.8f, 1.3f);
    }
    
    private void spawnHarvestEffect(Location location) {
        World world = location.getWorld();
        world.spawnParticle(Particle.ITEM, location.add(0, 1, 0), 25, 1.5, 1.5, 1.5, 0.1, 
                          new ItemStack(Material.WHEAT));
        world.spawnParticle(Particle.COMPOSTER, location, 20, 1, 1, 1, 0.1);
        world.playSound(location, Sound.BLOCK_COMPOSTER_READY, 1.0f, 1.0f);
    }
    
    private void spawnFrostEffect(Location location) {
        World world = location.getWorld();
        world.spawnParticle(Particle.SNOWFLAKE, location.add(0, 1, 0), 30, 2, 2, 2, 0.02);
        world.spawnParticle(Particle.WHITE_ASH, location, 25, 1.5, 1.5, 1.5, 0.01);
        world.playSound(location, Sound.BLOCK_GLASS_BREAK, 0.6f, 1.8f);
    }
    
    private void spawnWarmthEffect(Location location) {
        World world = location.getWorld();
        world.spawnParticle(Particle.FLAME, location.add(0, 1, 0), 15, 1, 1, 1, 0.02);
        world.spawnParticle(Particle.GLOW, location, 20, 1.5, 1.5, 1.5, 0.05);
        world.playSound(location, Sound.BLOCK_FIRE_AMBIENT, 0.5f, 1.2f);
    }
    
    /**
     * Spawns a single batch at the given point with no sound, unlike the named effects.
     */
    private void spawnDefaultSeasonEffect(Location location, Season season) {
        List<Particle> particles = seasonalParticles.get(season);
        if (particles != null && !particles.isEmpty()) {
            Particle particle = particles.get(random.nextInt(particles.size()));
            spawnSeasonalParticle(location, particle, season);
        }
    }
}

// Stand-in for the Minecraft server's Bukkit API: one world held in memory. Blocks that were never
// set follow a flat layout (bedrock, dirt, grass on top at GROUND_Y, air above); each column has a
// biome; the world keeps its clock, weather, spawned entities and the chunks loaded around its
// players. What a player would see or hear from it is shown through the Server.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Animals;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.weather.WeatherChangeEvent;

public class World {

    public enum Environment { NORMAL, NETHER, THE_END }

    public static final int GROUND_Y = 63;
    public static final int MIN_HEIGHT = -64;
    public static final int MAX_HEIGHT = 320;
    /** Chunks loaded around each player, in every direction. */
    public static final int VIEW_DISTANCE = 2;
    private static final int DAY_TICKS = 24000;

    private final Server server;
    private final String name;
    private final Environment environment;
    private final Map<Long, BlockData> blocks = new HashMap<>();
    private final Map<Long, Integer> columnTops = new HashMap<>();
    private final Map<Long, Biome> biomes = new HashMap<>();
    private final List<LivingEntity> entities = new ArrayList<>();
    private long fullTime;
    private boolean storm;
    private boolean thundering;
    private int weatherDuration;
    private int clearWeatherDuration;

    public World(Server server, String name, Environment environment) {
        this.server = server;
        this.name = name;
        this.environment = environment;
    }

    public String getName() {
        return name;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public int getMaxHeight() {
        return MAX_HEIGHT;
    }

    // Blocks

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public BlockData getBlockDataAt(int x, int y, int z) {
        BlockData data = blocks.get(blockKey(x, y, z));
        if (data != null) {
            return data;
        }
        if (y < MIN_HEIGHT || y > GROUND_Y) {
            return new BlockData(Material.AIR);
        }
        return new BlockData(y == GROUND_Y ? Material.GRASS_BLOCK : y == MIN_HEIGHT ? Material.BEDROCK : Material.DIRT);
    }

    public void setBlockDataAt(int x, int y, int z, BlockData data) {
        blocks.put(blockKey(x, y, z), data);
        columnTops.merge(columnKey(x, z), y, Math::max);
    }

    /**
     * The highest block that is not air.
     */
    public int getHighestBlockYAt(int x, int z) {
        for (int y = columnTop(x, z); y > MIN_HEIGHT; y--) {
            if (getBlockDataAt(x, y, z).getMaterial() != Material.AIR) {
                return y;
            }
        }
        return MIN_HEIGHT;
    }

    public int getHighestBlockYAt(Location location) {
        return getHighestBlockYAt(location.getBlockX(), location.getBlockZ());
    }

    /**
     * True when no solid block stands above the position.
     */
    public boolean isOpenToSky(int x, int y, int z) {
        for (int above = y + 1; above <= columnTop(x, z); above++) {
            if (getBlockDataAt(x, above, z).getMaterial().isSolid()) {
                return false;
            }
        }
        return true;
    }

    /**
     * How much the sky light is dimmed: not at all while the sun is up (time of day 0-11999), by 11
     * at night.
     */
    public int getSkyDarkening() {
        return getTime() < 12000 ? 0 : 11;
    }

    private int columnTop(int x, int z) {
        return Math.max(GROUND_Y, columnTops.getOrDefault(columnKey(x, z), GROUND_Y));
    }

    private static long blockKey(int x, int y, int z) {
        return ((long) x & 0x3FFFFFF) << 38 | ((long) z & 0x3FFFFFF) << 12 | (y & 0xFFF);
    }

    private static long columnKey(int x, int z) {
        return (long) x << 32 | (z & 0xFFFFFFFFL);
    }

    // Biomes

    /**
     * Columns never set are plains.
     */
    public Biome getBiome(int x, int z) {
        return biomes.getOrDefault(columnKey(x, z), Biome.PLAINS);
    }

    public void setBiome(int x, int z, Biome biome) {
        biomes.put(columnKey(x, z), biome);
    }

    public double getTemperature(int x, int z) {
        return getBiome(x, z).getTemperature();
    }

    // Chunks, players and entities

    public Chunk[] getLoadedChunks() {
        Set<Chunk> chunks = new LinkedHashSet<>();
        for (Player player : getPlayers()) {
            int chunkX = player.getLocation().getBlockX() >> 4;
            int chunkZ = player.getLocation().getBlockZ() >> 4;
            for (int dx = -VIEW_DISTANCE; dx <= VIEW_DISTANCE; dx++) {
                for (int dz = -VIEW_DISTANCE; dz <= VIEW_DISTANCE; dz++) {
                    chunks.add(new Chunk(this, chunkX + dx, chunkZ + dz));
                }
            }
        }
        return chunks.toArray(new Chunk[0]);
    }

    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (Player player : server.getOnlinePlayers()) {
            if (player.getWorld() == this) {
                players.add(player);
            }
        }
        return players;
    }

    public List<LivingEntity> getEntities() {
        return new ArrayList<>(entities);
    }

    /**
     * Spawns the mob (an Animals for animal types) and fires a CUSTOM CreatureSpawnEvent; a
     * cancelled spawn is removed again.
     */
    public LivingEntity spawnEntity(Location location, EntityType type) {
        LivingEntity entity = type.isAnimal() ? new Animals(type, location) : new LivingEntity(type, location);
        entities.add(entity);
        CreatureSpawnEvent event = new CreatureSpawnEvent(entity, CreatureSpawnEvent.SpawnReason.CUSTOM);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            entities.remove(entity);
        }
        return entity;
    }

    // Time

    public long getFullTime() {
        return fullTime;
    }

    public void setFullTime(long time) {
        fullTime = time;
    }

    /**
     * The time of day, 0-23999.
     */
    public long getTime() {
        return fullTime % DAY_TICKS;
    }

    /**
     * The clock only moves forward: a time of day below the current one is reached in the next
     * day.
     */
    public void setTime(long time) {
        fullTime += Math.floorMod(time - fullTime, DAY_TICKS);
    }

    // Weather

    public boolean hasStorm() {
        return storm;
    }

    /**
     * Setting the weather by hand restarts both weather counters. A change of rain fires a
     * WeatherChangeEvent first; a cancelled one leaves the weather as it was.
     */
    public void setStorm(boolean storm) {
        if (storm != this.storm) {
            changeRain(storm);
        }
        weatherDuration = 0;
        clearWeatherDuration = 0;
    }

    /**
     * Fires a WeatherChangeEvent and, unless it is cancelled, starts or stops the rain; true when
     * it did.
     */
    private boolean changeRain(boolean to) {
        WeatherChangeEvent event = new WeatherChangeEvent(this, to);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return false;
        }
        storm = to;
        return true;
    }

    public boolean isThundering() {
        return thundering;
    }

    public void setThundering(boolean thundering) {
        this.thundering = thundering;
    }

    public int getWeatherDuration() {
        return weatherDuration;
    }

    public void setWeatherDuration(int ticks) {
        weatherDuration = ticks;
    }

    public void setClearWeatherDuration(int ticks) {
        clearWeatherDuration = ticks;
    }

    public boolean isClearWeather() {
        return !storm && !thundering;
    }

    /**
     * One game tick: the clock advances; a clear spell holds the sky clear; otherwise the weather
     * flips, through a WeatherChangeEvent, when its duration runs out.
     */
    public void tick() {
        fullTime++;
        if (clearWeatherDuration > 0) {
            clearWeatherDuration--;
            storm = false;
            thundering = false;
        } else if (weatherDuration > 0) {
            if (--weatherDuration == 0 && changeRain(!storm)) {
                thundering &= storm;
            }
        } else {
            weatherDuration = storm ? 12000 : 24000;
        }
    }

    // What players see and hear

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
            double offsetZ, double extra) {
        spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, extra, null);
    }

    /**
     * Refuses, as the server does, a particle whose required data is missing or of the wrong kind.
     */
    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
            double offsetZ, double extra, T data) {
        Class<?> dataType = particle.getDataType();
        if (dataType == Void.class ? data != null : !dataType.isInstance(data)) {
            throw new IllegalArgumentException("Particle " + particle + " needs data of type " + dataType.getSimpleName());
        }
        server.show("[particle] " + particle + " x" + count + " at " + location);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.show("[sound] " + sound + " at " + location);
    }
}

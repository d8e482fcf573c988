// Stand-in for the Minecraft server's Bukkit API: the game's overworld biomes, each with its
// climate temperature (below 0.2 is cold enough for snow).
package org.bukkit.block;

public enum Biome {
    OCEAN(0.5), DEEP_OCEAN(0.5), WARM_OCEAN(0.5), LUKEWARM_OCEAN(0.5), DEEP_LUKEWARM_OCEAN(0.5),
    COLD_OCEAN(0.5), DEEP_COLD_OCEAN(0.5), FROZEN_OCEAN(0.0), DEEP_FROZEN_OCEAN(0.5),
    MUSHROOM_FIELDS(0.9), PLAINS(0.8), SUNFLOWER_PLAINS(0.8), SNOWY_PLAINS(0.0), ICE_SPIKES(0.0),
    DESERT(2.0), SWAMP(0.8), MANGROVE_SWAMP(0.8), FOREST(0.7), FLOWER_FOREST(0.7), BIRCH_FOREST(0.6),
    OLD_GROWTH_BIRCH_FOREST(0.6), DARK_FOREST(0.7), PALE_GARDEN(0.7), TAIGA(0.25), SNOWY_TAIGA(-0.5),
    OLD_GROWTH_PINE_TAIGA(0.3), OLD_GROWTH_SPRUCE_TAIGA(0.25), SAVANNA(2.0), SAVANNA_PLATEAU(2.0),
    WINDSWEPT_HILLS(0.2), WINDSWEPT_GRAVELLY_HILLS(0.2), WINDSWEPT_FOREST(0.2), WINDSWEPT_SAVANNA(2.0),
    JUNGLE(0.95), SPARSE_JUNGLE(0.95), BAMBOO_JUNGLE(0.95), BADLANDS(2.0), ERODED_BADLANDS(2.0),
    WOODED_BADLANDS(2.0), MEADOW(0.5), CHERRY_GROVE(0.5), GROVE(-0.2), SNOWY_SLOPES(-0.3),
    FROZEN_PEAKS(-0.7), JAGGED_PEAKS(-0.7), STONY_PEAKS(1.0), RIVER(0.5), FROZEN_RIVER(0.0), BEACH(0.8),
    SNOWY_BEACH(0.05), STONY_SHORE(0.2), DRIPSTONE_CAVES(0.8), LUSH_CAVES(0.5), DEEP_DARK(0.8);

    private final double temperature;

    Biome(double temperature) {
        this.temperature = temperature;
    }

    /**
     * The climate temperature that World.getTemperature reports for a column of this biome.
     */
    public double getTemperature() {
        return temperature;
    }
}

// Stand-in for the Minecraft server's Bukkit API: the block and item types that IxriRo and the
// stand-in world use. Staged crops carry the game's maximum age, as bamboo (1), cactus and sugar
// cane (15) do too.
package org.bukkit;

import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.BlockData;

public enum Material {
    AIR(false), STONE(true), DIRT(true), GRASS_BLOCK(true), BEDROCK(true), FARMLAND(true), WATER(false),
    ICE(true), SNOW(false), POWDER_SNOW(false), ORANGE_TERRACOTTA(true), PUMPKIN(true), MELON(true),
    OAK_LEAVES(true), BIRCH_LEAVES(true), JUNGLE_LEAVES(true),
    POPPY(false), DANDELION(false), BLUE_ORCHID(false), ALLIUM(false), AZURE_BLUET(false), OXEYE_DAISY(false),
    RED_MUSHROOM(false), BROWN_MUSHROOM(false),
    OAK_SAPLING(false), BIRCH_SAPLING(false), SPRUCE_SAPLING(false), JUNGLE_SAPLING(false),
    ACACIA_SAPLING(false), DARK_OAK_SAPLING(false), CHERRY_SAPLING(false),
    WHEAT(false, 7), CARROTS(false, 7), POTATOES(false, 7), BEETROOTS(false, 3), MELON_STEM(false, 7),
    PUMPKIN_STEM(false, 7), SWEET_BERRY_BUSH(false, 3), NETHER_WART(false, 3), COCOA(false, 2),
    BAMBOO(true, 1), CACTUS(true, 15), SUGAR_CANE(false, 15),
    WHEAT_SEEDS(false), POTATO(false), CARROT(false), BEETROOT_SEEDS(false), PUMPKIN_SEEDS(false), MELON_SEEDS(false),
    LEATHER_HELMET(false), LEATHER_CHESTPLATE(false), LEATHER_LEGGINGS(false), LEATHER_BOOTS(false);

    private final boolean solid;
    private final int maximumAge;

    Material(boolean solid) {
        this(solid, -1);
    }

    Material(boolean solid, int maximumAge) {
        this.solid = solid;
        this.maximumAge = maximumAge;
    }

    public boolean isSolid() {
        return solid;
    }

    /**
     * Staged crops get Ageable data at age 0; every other type plain BlockData.
     */
    public BlockData createBlockData() {
        return maximumAge >= 0 ? new Ageable(this, maximumAge) : new BlockData(this);
    }
}

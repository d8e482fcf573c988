// Stand-in for the Minecraft server's Bukkit API: the particles that IxriRo spawns, each with the
// kind of data it requires (Void for none).
package org.bukkit;

import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;

public enum Particle {
    BLOCK(BlockData.class), FALLING_DUST(BlockData.class), ITEM(ItemStack.class),
    CHERRY_LEAVES, CLOUD, COMPOSTER, DRIPPING_WATER, ELECTRIC_SPARK, END_ROD, FIREWORK, FLAME, GLOW,
    HAPPY_VILLAGER, HEART, ITEM_SNOWBALL, SNOWFLAKE, SPORE_BLOSSOM_AIR, WAX_ON, WHITE_ASH;

    private final Class<?> dataType;

    Particle() {
        this(Void.class);
    }

    Particle(Class<?> dataType) {
        this.dataType = dataType;
    }

    public Class<?> getDataType() {
        return dataType;
    }
}

// Stand-in for the Minecraft server's Bukkit API: the data of one block, its type.
package org.bukkit.block.data;

import org.bukkit.Material;

public class BlockData implements Cloneable {

    private final Material material;

    public BlockData(Material material) {
        this.material = material;
    }

    public Material getMaterial() {
        return material;
    }

    @Override
    public BlockData clone() {
        try {
            return (BlockData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}

// Stand-in for the Minecraft server's Bukkit API: a snapshot of a block, as a form or grow event
// carries the state the block is about to take.
package org.bukkit.block;

import org.bukkit.Material;

public class BlockState {

    private final Block block;
    private Material type;

    public BlockState(Block block) {
        this.block = block;
        this.type = block.getType();
    }

    public Block getBlock() {
        return block;
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = type;
    }
}

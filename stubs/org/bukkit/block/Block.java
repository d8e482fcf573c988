// Stand-in for the Minecraft server's Bukkit API: one block position of a World, read and written
// through the world's in-memory store.
package org.bukkit.block;

import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public class Block {

    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public Material getType() {
        return world.getBlockDataAt(x, y, z).getMaterial();
    }

    public void setType(Material type) {
        world.setBlockDataAt(x, y, z, type.createBlockData());
    }

    public BlockData getBlockData() {
        return world.getBlockDataAt(x, y, z).clone();
    }

    public void setBlockData(BlockData data) {
        world.setBlockDataAt(x, y, z, data.clone());
    }

    public BlockState getState() {
        return new BlockState(this);
    }

    public Block getRelative(int modX, int modY, int modZ) {
        return world.getBlockAt(x + modX, y + modY, z + modZ);
    }

    public Block getRelative(BlockFace face) {
        return getRelative(face.getModX(), face.getModY(), face.getModZ());
    }

    public Biome getBiome() {
        return world.getBiome(x, z);
    }

    /**
     * 15 where no solid block stands above, else 0.
     */
    public byte getLightFromSky() {
        // Bukkit lowers sky light in steps, for example through water or under overhangs. This
        // stub gives the full 15 beneath any non-solid block such as water, and 0 under any solid
        // one.
        return (byte) (world.isOpenToSky(x, y, z) ? 15 : 0);
    }

    /**
     * Sky light, darkened at night; the stand-in has no block light sources.
     */
    public byte getLightLevel() {
        return (byte) Math.max(0, getLightFromSky() - world.getSkyDarkening());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Block that && world == that.world && x == that.x && y == that.y && z == that.z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(world.getName(), x, y, z);
    }
}

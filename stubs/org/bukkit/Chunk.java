// Stand-in for the Minecraft server's Bukkit API: a 16 x 16 column area of a World.
package org.bukkit;

public class Chunk {

    private final World world;
    private final int x;
    private final int z;

    public Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Chunk that && world == that.world && x == that.x && z == that.z;
    }

    @Override
    public int hashCode() {
        return 31 * x + z;
    }
}

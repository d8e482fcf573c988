// Stand-in for the Minecraft server's Bukkit API: a mob or player in a World.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public class LivingEntity {

    private final UUID uniqueId;
    private final EntityType type;
    private Location location;
    private String customName;
    private boolean customNameVisible;
    private Player killer;

    public LivingEntity(EntityType type, Location location) {
        this(type, location, UUID.randomUUID());
    }

    protected LivingEntity(EntityType type, Location location, UUID uniqueId) {
        this.uniqueId = uniqueId;
        this.type = type;
        this.location = location.clone();
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public EntityType getType() {
        return type;
    }

    /**
     * A copy: changing it does not move the entity.
     */
    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    /**
     * This always moves the entity and returns nothing, where Bukkit's teleport returns whether
     * the move succeeded.
     */
    public void teleport(Location destination) {
        location = destination.clone();
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public void setCustomNameVisible(boolean visible) {
        customNameVisible = visible;
    }

    public Player getKiller() {
        return killer;
    }

    public void setKiller(Player killer) {
        this.killer = killer;
    }
}

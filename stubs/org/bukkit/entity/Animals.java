// Stand-in for the Minecraft server's Bukkit API: an animal, which may be a baby.
package org.bukkit.entity;

import org.bukkit.Location;

public class Animals extends LivingEntity {

    private boolean adult = true;

    public Animals(EntityType type, Location location) {
        super(type, location);
    }

    public void setBaby() {
        adult = false;
    }

    public boolean isAdult() {
        return adult;
    }
}

// Stand-in for the Minecraft server's Bukkit API: two animals breed a child; the breeder is the
// player or mob that fed them, or null.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Event;

public class EntityBreedEvent extends Event {

    private final LivingEntity breeder;

    public EntityBreedEvent(LivingEntity child, LivingEntity breeder) {
        this.breeder = breeder;
    }

    public LivingEntity getBreeder() {
        return breeder;
    }
}

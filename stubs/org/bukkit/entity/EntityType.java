// Stand-in for the Minecraft server's Bukkit API: the mob types that IxriRo names, each marked
// whether the game counts it among the animals.
package org.bukkit.entity;

public enum EntityType {
    BAT(false), BEE(true), CAT(true), CHICKEN(true), COW(true), DOLPHIN(false), ENDERMAN(false), FOX(true),
    HORSE(true), OCELOT(true), PARROT(true), PIG(true), POLAR_BEAR(true), RABBIT(true), SHEEP(true),
    SNOW_GOLEM(false), SPIDER(false), STRAY(false), TROPICAL_FISH(false), TURTLE(true), WITCH(false),
    WOLF(true), ZOMBIE(false), PLAYER(false);

    private final boolean animal;

    EntityType(boolean animal) {
        this.animal = animal;
    }

    public boolean isAnimal() {
        return animal;
    }
}

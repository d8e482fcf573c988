// Stand-in for the Minecraft server's Bukkit API: the potion effect types that IxriRo applies.
package org.bukkit.potion;

public enum PotionEffectType {
    SLOWNESS, HUNGER, REGENERATION
}

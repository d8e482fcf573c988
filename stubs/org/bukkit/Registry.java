// Stand-in for the Minecraft server's Bukkit API: the biome registry, keyed
// minecraft:<lower-case name>.
package org.bukkit;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.block.Biome;

/**
 * Unlike Bukkit's iterable Registry interface, this stub class offers only BIOME and cannot be
 * iterated.
 */
public final class Registry<T> {

    public static final Registry<Biome> BIOME = new Registry<>();

    static {
        for (Biome biome : Biome.values()) {
            BIOME.register(NamespacedKey.minecraft(biome.name().toLowerCase(Locale.ROOT)), biome);
        }
    }

    private final Map<NamespacedKey, T> byKey = new HashMap<>();
    private final Map<T, NamespacedKey> keys = new HashMap<>();

    private void register(NamespacedKey key, T value) {
        byKey.put(key, value);
        keys.put(value, key);
    }

    public T get(NamespacedKey key) {
        return byKey.get(key);
    }

    public NamespacedKey getKey(T value) {
        return keys.get(value);
    }
}

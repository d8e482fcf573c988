// Stand-in for the Minecraft server's Bukkit API: a namespace:key identifier.
package org.bukkit;

import java.util.Locale;
import java.util.Objects;

public final class NamespacedKey {

    public static final String MINECRAFT = "minecraft";

    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
        // Same character rules as Bukkit, but this stub sets no limit on length, which Bukkit
        // keeps below 256 characters.
        if (!namespace.matches("[a-z0-9._-]+") || !key.matches("[a-z0-9/._-]+")) {
            throw new IllegalArgumentException("Invalid key: " + namespace + ":" + key);
        }
        this.namespace = namespace;
        this.key = key;
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey(MINECRAFT, key);
    }

    /**
     * A bare key takes the minecraft namespace; an invalid string gives null.
     */
    public static NamespacedKey fromString(String string) {
        String[] parts = string.toLowerCase(Locale.ROOT).split(":", -1);
        try {
            if (parts.length == 1) {
                return minecraft(parts[0]);
            }
            return parts.length == 2 ? new NamespacedKey(parts[0].isEmpty() ? MINECRAFT : parts[0], parts[1]) : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String getNamespace() {
        return namespace;
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NamespacedKey that && namespace.equals(that.namespace) && key.equals(that.key);
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespace, key);
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}

package com.ixriro.models;

/**
 * The four seasons in calendar order. EnumMap iteration and favourite-season ties follow this
 * order.
 */
public enum Season {
    SPRING("Spring", "§a"),
    SUMMER("Summer", "§e"),
    FALL("Fall", "§6"),
    WINTER("Winter", "§b");

    private final String displayName;
    private final String color;

    Season(String displayName, String color) {
        this.displayName = displayName;
        this.color = color;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * The § colour code paired with this season in messages.
     */
    public String getColor() {
        return color;
    }

    /**
     * Winter wraps around to spring.
     */
    public Season next() {
        return values()[(ordinal() + 1) % values().length];
    }

    /**
     * Matches the four names case-insensitively; anything else, null included, gives null.
     */
    public static Season fromString(String name) {
        for (Season season : values()) {
            if (season.name().equalsIgnoreCase(name)) {
                return season;
            }
        }
        return null;
    }
}

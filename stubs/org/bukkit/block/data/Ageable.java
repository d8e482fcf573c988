// Stand-in for the Minecraft server's Bukkit API: the data of a staged crop, its age from 0 up to
// the game's maximum for that crop.
package org.bukkit.block.data;

import org.bukkit.Material;

public class Ageable extends BlockData {

    private final int maximumAge;
    private int age;

    public Ageable(Material material, int maximumAge) {
        super(material);
        this.maximumAge = maximumAge;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        if (age < 0 || age > maximumAge) {
            throw new IllegalArgumentException("Age " + age + " is outside 0.." + maximumAge);
        }
        this.age = age;
    }

    public int getMaximumAge() {
        return maximumAge;
    }
}

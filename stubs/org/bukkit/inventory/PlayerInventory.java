// Stand-in for the Minecraft server's Bukkit API: a player's inventory, of which IxriRo reads the
// four armour slots.
package org.bukkit.inventory;

public class PlayerInventory {

    private ItemStack[] armorContents = new ItemStack[4];

    public ItemStack[] getArmorContents() {
        return armorContents.clone();
    }

    public void setArmorContents(ItemStack[] items) {
        armorContents = items.clone();
    }
}

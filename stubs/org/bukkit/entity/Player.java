// Stand-in for the Minecraft server's Bukkit API: an online player. No client is rebuilt: what
// the player would see or hear (chat, action bar, sounds) is shown through the Server, one line
// each. Health, fire and potion effects are kept and run down as the server ticks.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Player extends LivingEntity implements CommandSender {

    private final Server server;
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
    private final Spigot spigot = new Spigot();
    private GameMode gameMode = GameMode.SURVIVAL;
    private double health = 20.0;
    private int fireTicks;

    /**
     * As on a server in offline mode, the player's id follows from the name, so it is the same at
     * every join.
     */
    public Player(Server server, String name, Location location) {
        super(EntityType.PLAYER, location, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.server = server;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        server.show("[" + name + "] " + message);
    }

    public Spigot spigot() {
        return spigot;
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.show("[" + name + " hears] " + sound + " at " + location);
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public boolean isInWater() {
        return getLocation().getBlock().getType() == Material.WATER;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    public double getHealth() {
        return health;
    }

    public void damage(double amount) {
        health = Math.max(0.0, health - amount);
    }

    public int getFireTicks() {
        return fireTicks;
    }

    public void setFireTicks(int ticks) {
        fireTicks = ticks;
    }

    /**
     * As on the server, an effect already running at a higher level, or at the same level for
     * longer, is kept.
     */
    public boolean addPotionEffect(PotionEffect effect) {
        effects.merge(effect.getType(), effect, (old, added) -> added.getAmplifier() > old.getAmplifier()
                || added.getAmplifier() == old.getAmplifier() && added.getDuration() > old.getDuration() ? added : old);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    public PotionEffect getPotionEffect(PotionEffectType type) {
        return effects.get(type);
    }

    /**
     * One game tick: fire burns down and effects run out.
     */
    public void tick() {
        fireTicks = Math.max(0, fireTicks - 1);
        effects.replaceAll((type, effect) -> effect.withDuration(effect.getDuration() - 1));
        effects.values().removeIf(effect -> effect.getDuration() <= 0);
    }

    /**
     * The Spigot part of the player: messages of a given chat type.
     */
    public class Spigot {
        public void sendMessage(ChatMessageType type, BaseComponent... components) {
            String where = type == ChatMessageType.ACTION_BAR ? " action bar" : "";
            server.show("[" + name + where + "] " + BaseComponent.toLegacyText(components));
        }
    }
}

/*
 * Handles /effects for players only. The first argument picks toggle, spawn, transition or status,
 * matched case-insensitively, and any other argument or none prints help. Each branch delegates to
 * SeasonalEffectsManager, reading the world's current season from SeasonManager where needed and
 * coloring season names through the shared ToggleSeasonColorsCommand. Every path returns true, so
 * all feedback, usage text included, comes from the messages sent here.
 */
package com.ixriro.commands;

import com.ixriro.IxriRoPlugin;
import com.ixriro.managers.SeasonalEffectsManager;
import com.ixriro.models.Season;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class EffectsCommand implements CommandExecutor {

    private final IxriRoPlugin plugin;

    public EffectsCommand(IxriRoPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Effects need a location, a world and a UUID, so console and command-block senders are
        // turned away before the cast below.
        if (!(sender instanceof Player)) {
            sender.sendMessage("§cThis command can only be used by players!");
            return true;
        }

        Player player = (Player) sender;
        SeasonalEffectsManager effectsManager = plugin.getSeasonalEffectsManager();

        if (args.length == 0) {
            showHelp(player);
            return true;
        }

        // Only args[0] is lowercased here. Later arguments are handled by the helpers, and surplus
        // arguments are ignored.
        switch (args[0].toLowerCase()) {
            case "toggle":
                toggleEffects(player, effectsManager);
                break;
            case "spawn":
                // Checked before args[1] is read, which would otherwise throw for /effects spawn
                // with no type.
                if (args.length < 2) {
                    player.sendMessage("§cUsage: /effects spawn <bloom/harvest/frost/warmth>");
                    return true;
                }
                spawnEffect(player, effectsManager, args[1]);
                break;
            case "transition":
                // Both season names must be present before args[1] and args[2] are read.
                if (args.length < 3) {
                    player.sendMessage("§cUsage: /effects transition <from_season> <to_season>");
                    return true;
                }
                playTransition(player, effectsManager, args[1], args[2]);
                break;
            case "status":
                showStatus(player, effectsManager);
                break;
            default:
                showHelp(player);
                break;
        }

        return true;
    }

    /**
     * Flips the per-player flag, which is keyed by UUID. Enabling also plays a one-off default
     * effect for the world's current season at the player's location as confirmation, while
     * disabling plays nothing.
     */
    private void toggleEffects(Player player, SeasonalEffectsManager effectsManager) {
        boolean currentlyEnabled = effectsManager.hasEffectsEnabled(player.getUniqueId());
        
        if (currentlyEnabled) {
            effectsManager.disableEffectsForPlayer(player.getUniqueId());
            player.sendMessage("§c§l⚡ Seasonal Effects Disabled");
            player.sendMessage("§7You will no longer see ambient seasonal particles and hear seasonal sounds.");
        } else {
            effectsManager.enableEffectsForPlayer(player.getUniqueId());
            player.sendMessage("§a§l⚡ Seasonal Effects Enabled");
            player.sendMessage("§7You will now see ambient seasonal particles and hear seasonal sounds!");
            
            // Show a welcome effect
            Season currentSeason = plugin.getSeasonManager().getSeasonData(player.getWorld()).getCurrentSeason();
            effectsManager.spawnCustomEffect(player.getLocation(), currentSeason, "default");
        }
    }

    private void spawnEffect(Player player, SeasonalEffectsManager effectsManager, String effectType) {
        // Looked up before the switch for the current case only. The four named types always use
        // their fixed season, so frost during summer still plays the winter effect.
        Season currentSeason = plugin.getSeasonManager().getSeasonData(player.getWorld()).getCurrentSeason();
        
        switch (effectType.toLowerCase()) {
            case "bloom":
                effectsManager.spawnCustomEffect(player.getLocation(), Season.SPRING, "bloom");
                player.sendMessage("§aSpawned the spring bloom effect.");
                break;
            case "harvest":
                effectsManager.spawnCustomEffect(player.getLocation(), Season.FALL, "harvest");
                player.sendMessage("§6Spawned the fall harvest effect.");
                break;
            case "frost":
                effectsManager.spawnCustomEffect(player.getLocation(), Season.WINTER, "frost");
                player.sendMessage("§bSpawned the winter frost effect.");
                break;
            case "warmth":
                effectsManager.spawnCustomEffect(player.getLocation(), Season.SUMMER, "warmth");
                player.sendMessage("§eSpawned the summer warmth effect.");
                break;
            case "current":
                effectsManager.spawnCustomEffect(player.getLocation(), currentSeason, "default");
                // The color is computed per player by getColor, given both this player and the
                // season.
                player.sendMessage("§7Spawned current season effect: " + plugin.getToggleSeasonColorsCommand().getColor(player, currentSeason) + currentSeason.getDisplayName());
                break;
            default:
                player.sendMessage("§cInvalid effect type! Use: bloom, harvest, frost, warmth, or current");
                break;
        }
    }

    /**
     * Parses both names with Season.fromString, which yields null for unknown input. The from name
     * is checked first, so with two bad names only the from error is shown. The effect is given
     * the whole world rather than the player's location.
     */
    private void playTransition(Player player, SeasonalEffectsManager effectsManager, String fromSeason, String toSeason) {
        Season from = Season.fromString(fromSeason);
        Season to = Season.fromString(toSeason);
        
        if (from == null) {
            player.sendMessage("§cInvalid 'from' season! Use: spring, summer, fall, or winter");
            return;
        }
        
        if (to == null) {
            player.sendMessage("§cInvalid 'to' season! Use: spring, summer, fall, or winter");
            return;
        }
        
        // Enums compare by identity, so /effects transition spring spring is rejected before any
        // effect plays.
        if (from == to) {
            player.sendMessage("§cFrom and to seasons cannot be the same!");
            return;
        }
        
        effectsManager.playSeasonTransitionEffect(player.getWorld(), from, to);
        player.sendMessage("§7Playing transition effect: " + plugin.getToggleSeasonColorsCommand().getColor(player, from) + from.getDisplayName() + 
                         " §8→ " + plugin.getToggleSeasonColorsCommand().getColor(player, to) + to.getDisplayName());
    }

    /**
     * Reports the player's own toggle and the world's current season. The list of ambient effects
     * appears only while the toggle is on; otherwise a hint to enable it is shown.
     */
    private void showStatus(Player player, SeasonalEffectsManager effectsManager) {
        boolean enabled = effectsManager.hasEffectsEnabled(player.getUniqueId());
        Season currentSeason = plugin.getSeasonManager().getSeasonData(player.getWorld()).getCurrentSeason();
        
        player.sendMessage("§8§m                                    ");
        player.sendMessage("§6§lSeasonal Effects Status");
        player.sendMessage("");
        player.sendMessage("§7Personal Effects: " + (enabled ? "§aEnabled" : "§cDisabled"));
        player.sendMessage("§7Current Season: " + plugin.getToggleSeasonColorsCommand().getColor(player, currentSeason) + currentSeason.getDisplayName());
        player.sendMessage("§7World Effects: §aActive");
        player.sendMessage("");
        if (enabled) {
            player.sendMessage("§7You are currently experiencing:");
            player.sendMessage("§7- Ambient seasonal particles");
            player.sendMessage("§7- Seasonal sound effects");
            player.sendMessage("§7- Environmental transformations");
        } else {
            player.sendMessage("§7Use §e/effects toggle §7to enable effects");
        }
        player.sendMessage("§8§m                                    ");
    }

    /**
     * Fixed help text. It must be kept in step by hand with the subcommands and effect types
     * accepted above.
     */
    private void showHelp(Player player) {
        player.sendMessage("§8§m                                    ");
        player.sendMessage("§6§lSeasonal Effects Commands");
        player.sendMessage("");
        player.sendMessage("§e/effects toggle §7- Enable/disable personal effects");
        player.sendMessage("§e/effects status §7- Show current effects status");
        player.sendMessage("§e/effects spawn <type> §7- Spawn a specific effect");
        player.sendMessage("§e/effects transition <from> <to> §7- Play transition effect");
        player.sendMessage("");
        player.sendMessage("§7Effect types:");
        player.sendMessage("§a  bloom §7- Spring blooming effect");
        player.sendMessage("§6  harvest §7- Fall harvest effect");
        player.sendMessage("§b  frost §7- Winter frost effect");
        player.sendMessage("§e  warmth §7- Summer warmth effect");
        player.sendMessage("§7  current §7- Current season effect");
        player.sendMessage("");
        player.sendMessage("§7Seasons: §espring, summer, fall, winter");
        player.sendMessage("§8§m                                    ");
    }
}

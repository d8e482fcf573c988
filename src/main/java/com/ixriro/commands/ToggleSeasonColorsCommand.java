package com.ixriro.commands;

import com.ixriro.IxriRoPlugin;
import com.ixriro.models.Season;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Keeps each player's season colour choice in this executor's own map, keyed by player UUID, and
 * gives the colour that messages show that player for a season.
 */
public class ToggleSeasonColorsCommand implements CommandExecutor {

    private final IxriRoPlugin plugin;
    private final Map<UUID, Boolean> colorToggle = new HashMap<>();

    public ToggleSeasonColorsCommand(IxriRoPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage("§cThis command can only be used by players!");
            return true;
        }

        Player player = (Player) sender;
        UUID playerId = player.getUniqueId();
        // A player with no entry counts as enabled, so the first use of the command turns colours
        // off.
        boolean currentState = colorToggle.getOrDefault(playerId, true);
        boolean newState = !currentState;

        colorToggle.put(playerId, newState);

        if (newState) {
            player.sendMessage("§aSeason colors have been §lenabled§a!");
        } else {
            player.sendMessage("§cSeason colors have been §ldisabled§c!");
        }

        return true;
    }

    /**
     * The season's § colour code, or none once the player has turned season colours off.
     */
    public String getColor(Player player, Season season) {
        return colorToggle.getOrDefault(player.getUniqueId(), true) ? season.getColor() : "";
    }
}

/*
 * Switches the temperature display on or off for the player who runs the command. It flips the
 * state kept by the temperature manager, then reads that state back and reports it to the player.
 */
package com.ixriro.commands;

import com.ixriro.IxriRoPlugin;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ToggleTemperatureCommand implements CommandExecutor {

    private final IxriRoPlugin plugin;

    public ToggleTemperatureCommand(IxriRoPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage("§cThis command can only be used by players!");
            return true;
        }

        Player player = (Player) sender;

        // Превключване на температурата за играча
        plugin.getTemperatureManager().toggleTemperature(player);

        // Получаване на текущото състояние и съобщаване
        boolean enabled = plugin.getTemperatureManager().isTemperatureEnabled(player);

        // The message follows the state the manager reports after the toggle. It is not worked out
        // here, so it always matches what SeasonCommand will check next.
        if (enabled) {
            player.sendMessage("§aTemperature display has been §lenabled§a!");
        } else {
            player.sendMessage("§cTemperature display has been §ldisabled§c!");
        }

        return true;
    }
}

/*
 * Prints a status report for the sender's current world. It reads that world's SeasonData from the
 * season manager and the player's colour choice from the season-colour toggle command. It asks the
 * temperature manager for a reading and the event manager for events on today's day and month.
 * Every line goes to the player only, framed by two struck-through separator bars.
 */
package com.ixriro.commands;

import com.ixriro.IxriRoPlugin;
import com.ixriro.models.SeasonData;

import java.util.List;

import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SeasonCommand implements CommandExecutor {

    private final IxriRoPlugin plugin;

    public SeasonCommand(IxriRoPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and command blocks are turned away because the report depends on a world and
        // per-player settings. Returning true stops Bukkit from also printing the command's usage
        // text.
        if (!(sender instanceof Player)) {
            sender.sendMessage("§cThis command can only be used by players!");
            return true;
        }

        Player player = (Player) sender;
        World world = player.getWorld();
        SeasonData seasonData = plugin.getSeasonManager().getSeasonData(world);

        // Показваме информация за сезона
        player.sendMessage("§8§m                                    ");
        player.sendMessage("§6§lSeason Information");
        player.sendMessage("");

        // Текущ сезон
        String seasonColor = plugin.getToggleSeasonColorsCommand().getColor(player, seasonData.getCurrentSeason());
        // getColor returns an empty string when the player has switched season colours off. The
        // name then keeps the preceding §7 grey instead of the season colour.
        player.sendMessage("§7Current Season: " + seasonColor + seasonData.getCurrentSeason().getDisplayName());

        // Ден и месец
        player.sendMessage("§7Date: §f" + seasonData.getDay() + "/" + seasonData.getMonth() + "/" + seasonData.getYear());

        // Ден в сезона
        player.sendMessage("§7Day in Season: §f" + seasonData.getCurrentDayInSeason() + "/" + seasonData.getDaysInSeason());

        // Дни до следващия сезон
        player.sendMessage("§7Days until next season: §f" + seasonData.getDaysUntilNextSeason());

        // Температура
        if (seasonData.isTemperatureEnabled() && plugin.getTemperatureManager().isTemperatureEnabled(player)) {
            // Two switches must both be on: the world's SeasonData setting and the player's own
            // toggle from the temperature manager. Turning off either one removes the line
            // completely. String.format with %.1f rounds the reading to one decimal, so 21.37
            // prints as "21.4°C".
            double temperature = plugin.getTemperatureManager().getPlayerTemperature(player);
            player.sendMessage("§7Current Temperature: §f" + String.format("%.1f°C", temperature));
        }

        // Активни събития
        List<String> activeEvents = plugin.getEventManager().getActiveEvents(player.getWorld().getName(), seasonData.getDay(), seasonData.getMonth());
        // The lookup uses only the world name, day and month, with no year, so an event matching a
        // day and month is listed in every year. The heading and blank line appear only when at
        // least one event matches.
        if (!activeEvents.isEmpty()) {
            player.sendMessage("");
            player.sendMessage("§7Active Events:");
            for (String eventName : activeEvents) {
                player.sendMessage("  §e• §f" + eventName);
            }
        }

        player.sendMessage("§8§m                                    ");

        return true;
    }
}

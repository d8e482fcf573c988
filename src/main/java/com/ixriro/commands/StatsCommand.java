/*
 * Handles /stats and its subcommands, and shows seasonal statistics held by PlayerStatsManager.
 * onCommand sends a bare /stats to the current-season summary. The first argument,
 * case-insensitive, picks "top", "achievements" or "season", and anything else shows the help
 * screen. Season arguments go through Season.fromString, and a null result counts as invalid,
 * except that "top" also accepts "all" and then passes a null season. The season display name and
 * colour always come from the season-colour toggle command, so a player who turned colours off
 * sees them without colour.
 */
package com.ixriro.commands;

import com.ixriro.IxriRoPlugin;
import com.ixriro.managers.PlayerStatsManager;
import com.ixriro.models.Season;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

public class StatsCommand implements CommandExecutor {

    private final IxriRoPlugin plugin;

    public StatsCommand(IxriRoPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage("§cThis command can only be used by players!");
            return true;
        }

        Player player = (Player) sender;
        PlayerStatsManager statsManager = plugin.getPlayerStatsManager();

        // A bare /stats shows the summary. Checking this first also keeps the args[0] lookup below
        // from running on an empty array.
        if (args.length == 0) {
            // Показваме статистиките на играча
            showPlayerStats(player, statsManager);
            return true;
        }

        switch (args[0].toLowerCase()) {
            case "top":
                // "top" needs both a type and a season, so "/stats top survival" without a season
                // only gets the usage line.
                if (args.length < 3) {
                    player.sendMessage("§cUsage: /stats top <survival/travel/farming/achievements> <season>");
                    return true;
                }

                // The type is neither lower-cased nor checked against the listed names here. It
                // reaches showTopPlayers and getTopPlayers exactly as typed.
                String type = args[1];
                Season season = Season.fromString(args[2]);

                // "all" in any letter case passes this check. If fromString gives no season for
                // it, season stays null, which showTopPlayers labels "All Seasons".
                if (season == null && !args[2].equalsIgnoreCase("all")) {
                    player.sendMessage("§cInvalid season! Use: spring, summer, fall, winter, or all");
                    return true;
                }

                showTopPlayers(player, statsManager, type, season);
                break;

            case "achievements":
                showAchievements(player, statsManager);
                break;

            case "season":
                if (args.length < 2) {
                    player.sendMessage("§cUsage: /stats season <spring/summer/fall/winter>");
                    return true;
                }

                Season showSeason = Season.fromString(args[1]);
                if (showSeason == null) {
                    player.sendMessage("§cInvalid season! Use: spring, summer, fall, or winter");
                    return true;
                }

                showSeasonStats(player, statsManager, showSeason);
                break;

            // Any unknown subcommand, for example "/stats foo", falls through to the help screen,
            // and the method still returns true.
            default:
                showHelp(player);
        }

        return true;
    }

    /**
     * Shows per-season figures for the season currently active in the player's own world, followed
     * by season-independent totals.
     */
    private void showPlayerStats(Player player, PlayerStatsManager statsManager) {
        PlayerStatsManager.PlayerSeasonalStats stats = statsManager.getPlayerStats(player);
        Season currentSeason = plugin.getSeasonManager().getSeasonData(player.getWorld()).getCurrentSeason();

        player.sendMessage("§8§m                                    ");
        player.sendMessage("§6§lYour Seasonal Statistics");
        player.sendMessage("");

        // Текущ сезон
        String seasonColor = plugin.getToggleSeasonColorsCommand().getColor(player, currentSeason);
        player.sendMessage("§7Current Season: " + seasonColor + currentSeason.getDisplayName());

        // Оцеляване
        player.sendMessage("§7Survival Time: §f" + formatTime(stats.getSurvivalTime(currentSeason)));

        // Разстояние
        player.sendMessage("§7Distance Traveled: §f" + String.format("%.1f blocks", stats.getDistanceTraveled(currentSeason)));

        // Земеделие
        player.sendMessage("§7Crops Planted: §f" + stats.getCropsPlanted(currentSeason));
        player.sendMessage("§7Crops Harvested: §f" + stats.getCropsHarvested(currentSeason));

        // Общо
        player.sendMessage("");
        player.sendMessage("§e§lOverall Statistics:");
        player.sendMessage("§7Total Achievements: §f" + stats.getTotalAchievements());
        player.sendMessage("§7Favorite Season: " + plugin.getToggleSeasonColorsCommand().getColor(player, stats.getFavoriteSeason()) + stats.getFavoriteSeason().getDisplayName());
        player.sendMessage("§7Total Blocks Placed: §f" + stats.getTotalBlocksPlaced());

        // Температура
        if (stats.getColdTime() > 0 || stats.getHotTime() > 0) {
            player.sendMessage("");
            player.sendMessage("§b§lTemperature Records:");
            if (stats.getColdTime() > 0) {
                player.sendMessage("§7Time in Extreme Cold: §f" + formatTime(stats.getColdTime()));
            }
            if (stats.getHotTime() > 0) {
                player.sendMessage("§7Time in Extreme Heat: §f" + formatTime(stats.getHotTime()));
            }
        }

        player.sendMessage("");
        player.sendMessage("§7Use §e/stats achievements §7to view your achievements");
        player.sendMessage("§7Use §e/stats season <name> §7for season-specific stats");
        player.sendMessage("§8§m                                    ");
    }

    /**
     * Lists every known achievement grouped by category. The progress line compares the size of
     * the player's unlocked map with the size of the full achievement map.
     */
    private void showAchievements(Player player, PlayerStatsManager statsManager) {
        PlayerStatsManager.PlayerSeasonalStats stats = statsManager.getPlayerStats(player);
        Map<String, PlayerStatsManager.SeasonalAchievement> allAchievements = statsManager.getAchievements();
        Map<String, Long> unlocked = stats.getAchievements();

        player.sendMessage("§8§m                                    ");
        player.sendMessage("§6§lSeasonal Achievements");
        player.sendMessage("§7Progress: §e" + unlocked.size() + "§7/§e" + allAchievements.size());
        player.sendMessage("");

        // Групираме по категории
        Map<String, List<String>> categorized = new HashMap<>();
        for (Map.Entry<String, PlayerStatsManager.SeasonalAchievement> entry : allAchievements.entrySet()) {
            String achievementId = entry.getKey();
            String category = entry.getValue().getCategory();
            categorized.computeIfAbsent(category, k -> new ArrayList<>()).add(achievementId);
        }

        for (Map.Entry<String, List<String>> entry : categorized.entrySet()) {
            String category = entry.getKey();
            player.sendMessage("§e§l" + category.toUpperCase() + ":");

            for (String achievementId : entry.getValue()) {
                // This lookup always succeeds, because every id in the grouped lists was taken
                // from allAchievements itself.
                PlayerStatsManager.SeasonalAchievement achievement = allAchievements.get(achievementId);
                boolean isUnlocked = unlocked.containsKey(achievementId);

                String status = isUnlocked ? "§a✓" : "§7✗";
                String name = isUnlocked ? "§a" + achievement.getName() : "§7" + achievement.getName();

                player.sendMessage("  " + status + " " + name);

                if (isUnlocked) {
                    // The stored unlock value is used as epoch milliseconds by new Date. It is
                    // formatted as month/day/year in the server's default time zone.
                    long timestamp = unlocked.get(achievementId);
                    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                    player.sendMessage("    §8Unlocked: " + sdf.format(new Date(timestamp)));
                } else {
                    player.sendMessage("    §8" + achievement.getDescription());
                }
            }
            player.sendMessage("");
        }

        player.sendMessage("§8§m                                    ");
    }

    /**
     * Shows every tracked figure for a season chosen by the caller, whether or not it is the
     * current one.
     */
    private void showSeasonStats(Player player, PlayerStatsManager statsManager, Season season) {
        PlayerStatsManager.PlayerSeasonalStats stats = statsManager.getPlayerStats(player);

        player.sendMessage("§8§m                                    ");
        player.sendMessage(plugin.getToggleSeasonColorsCommand().getColor(player, season) + "§l" + season.getDisplayName() + " Statistics");
        player.sendMessage("");

        // Оцеляване
        player.sendMessage("§7Survival Time: §f" + formatTime(stats.getSurvivalTime(season)));
        player.sendMessage("§7Distance Traveled: §f" + String.format("%.1f blocks", stats.getDistanceTraveled(season)));
        player.sendMessage("§7Blocks Placed: §f" + stats.getBlocksPlaced(season));
        player.sendMessage("");

        // Земеделие
        player.sendMessage("§a§lFarming:");
        player.sendMessage("§7Crops Planted: §f" + stats.getCropsPlanted(season));
        player.sendMessage("§7Crops Harvested: §f" + stats.getCropsHarvested(season));
        player.sendMessage("");

        // Битки
        int totalKills = stats.getMobsKilledMap(season).values().stream().mapToInt(Integer::intValue).sum();
        if (totalKills > 0) {
            player.sendMessage("§c§lCombat:");
            player.sendMessage("§7Total Mobs Killed: §f" + totalKills);

            // Топ 3 типа мобове
            stats.getMobsKilledMap(season).entrySet().stream()
                    .sorted(Map.Entry.<EntityType, Integer>comparingByValue().reversed())
                    .limit(3)
                    .forEach(entry -> {
                        // The enum name is turned into a readable label: ZOMBIE_VILLAGER becomes
                        // "zombie villager" and then "Zombie villager". Only the first letter is
                        // capitalised.
                        String mobName = entry.getKey().name().toLowerCase().replace("_", " ");
                        mobName = mobName.substring(0, 1).toUpperCase() + mobName.substring(1);
                        player.sendMessage("§7  " + mobName + ": §f" + entry.getValue());
                    });
            player.sendMessage("");
        }

        // Строителство
        Map<Material, Integer> blocksByType = stats.getBlocksPlacedMap(season);
        // The section depends on the per-material map being non-empty, but the total shown is
        // taken from getBlocksPlaced(season), not summed from that map.
        if (!blocksByType.isEmpty()) {
            player.sendMessage("§e§lBuilding:");
            player.sendMessage("§7Total Blocks: §f" + stats.getBlocksPlaced(season));

            // Топ 3 типа блокове
            blocksByType.entrySet().stream()
                    .sorted(Map.Entry.<Material, Integer>comparingByValue().reversed())
                    .limit(3)
                    .forEach(entry -> {
                        String blockName = entry.getKey().name().toLowerCase().replace("_", " ");
                        blockName = blockName.substring(0, 1).toUpperCase() + blockName.substring(1);
                        player.sendMessage("§7  " + blockName + ": §f" + entry.getValue());
                    });
        }

        player.sendMessage("§8§m                                    ");
    }

    /**
     * Prints the ranked names exactly as getTopPlayers returns them. The list order is treated as
     * the ranking.
     */
    private void showTopPlayers(Player player, PlayerStatsManager statsManager, String type, Season season) {
        List<String> topPlayers = statsManager.getTopPlayers(type, season);

        String seasonName = season != null ? season.getDisplayName() : "All Seasons";
        // Only the first letter of the raw type is capitalised, so "survival" becomes "Survival"
        // and "FARMING" stays "FARMING".
        String typeCapitalized = type.substring(0, 1).toUpperCase() + type.substring(1);

        player.sendMessage("§8§m                                    ");
        player.sendMessage("§6§lTop Players - " + typeCapitalized + " (" + seasonName + ")");
        player.sendMessage("");

        if (topPlayers.isEmpty()) {
            player.sendMessage("§7No data available for this category.");
        } else {
            // The first three places get a medal instead of a number. From fourth place on, the
            // entry is numbered from i + 1, so index 3 prints "4. ".
            for (int i = 0; i < topPlayers.size(); i++) {
                String medal = "§7" + (i + 1) + ". ";
                if (i == 0) medal = "§6🥇 ";
                else if (i == 1) medal = "§7🥈 ";
                else if (i == 2) medal = "§c🥉 ";

                player.sendMessage(medal + "§f" + topPlayers.get(i));
            }
        }

        player.sendMessage("§8§m                                    ");
    }

    private void showHelp(Player player) {
        player.sendMessage("§8§m                                    ");
        player.sendMessage("§6§lSeasonal Statistics Commands");
        player.sendMessage("");
        player.sendMessage("§e/stats §7- Show your overall statistics");
        player.sendMessage("§e/stats achievements §7- View your achievements");
        player.sendMessage("§e/stats season <name> §7- Show season-specific stats");
        player.sendMessage("§e/stats top <type> <season> §7- Show leaderboards");
        player.sendMessage("");
        player.sendMessage("§7Available stat types: §esurvival, travel, farming, achievements");
        player.sendMessage("§7Available seasons: §espring, summer, fall, winter, all");
        player.sendMessage("§8§m                                    ");
    }

    /**
     * Chooses the largest fitting unit pair. 59 gives "59s", 125 gives "2m 5s", and 3725 gives "1h
     * 2m" because 3725 % 3600 = 125 seconds, which is 2 minutes. Leftover seconds are dropped once
     * the value reaches an hour.
     */
    private String formatTime(int seconds) {
        if (seconds < 60) {
            return seconds + "s";
        } else if (seconds < 3600) {
            int minutes = seconds / 60;
            int remainingSeconds = seconds % 60;
            return minutes + "m " + remainingSeconds + "s";
        } else {
            int hours = seconds / 3600;
            int minutes = (seconds % 3600) / 60;
            return hours + "h " + minutes + "m";
        }
    }
}

/*
 * Implements the /ns admin command, which always acts on the world the sending player is in. The
 * first argument selects an action. Set, setdate, nextseason, disable, restoreworld and
 * toggletemperature change that world's state through SeasonManager, getinfo prints its
 * SeasonData, and install copies Terralith biome files from the jar into the data folder. Input is
 * validated here before SeasonManager is called. Messages that report state after a change read
 * SeasonData again so they show the new values. Every path returns true, so usage text comes only
 * from these messages.
 */
package com.ixriro.commands;

import com.ixriro.IxriRoPlugin;
import com.ixriro.models.Season;
import com.ixriro.models.SeasonData;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class NSCommand implements CommandExecutor {

    private final IxriRoPlugin plugin;

    public NSCommand(IxriRoPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Every action needs a world, so non-player senders are rejected.
        if (!(sender instanceof Player)) {
            sender.sendMessage("§cThis command can only be used by players!");
            return true;
        }

        Player player = (Player) sender;
        // Every subcommand targets this world; no argument can choose another one.
        World world = player.getWorld();

        if (args.length == 0) {
            sendHelp(player);
            return true;
        }

        switch (args[0].toLowerCase()) {
            case "set":
                if (args.length < 2) {
                    player.sendMessage("§cUsage: /ns set <spring/summer/fall/winter>");
                    return true;
                }
                // fromString yields null for unknown names, and that case is reported instead of
                // being passed on.
                Season season = Season.fromString(args[1]);
                if (season == null) {
                    player.sendMessage("§cInvalid season! Use: spring, summer, fall, or winter");
                    return true;
                }
                plugin.getSeasonManager().setSeason(world, season);
                String color = plugin.getToggleSeasonColorsCommand().getColor(player, season);
                player.sendMessage("§aSeason changed to " + color + season.getDisplayName() + "§a!");
                break;

            case "setdate":
                if (args.length < 2) {
                    player.sendMessage("§cUsage: /ns setdate <dd/mm/yyyy>");
                    return true;
                }
                try {
                    // Expects exactly three slash-separated integers: 15/06/2024 gives day 15,
                    // month 6 and year 2024, while 15/06 has two parts and triggers the format
                    // error.
                    String[] dateParts = args[1].split("/");
                    if (dateParts.length != 3) {
                        throw new IllegalArgumentException("Invalid date format");
                    }
                    
                    // A non-numeric part makes parseInt throw NumberFormatException, which the
                    // catch below turns into the same format message as a wrong part count.
                    int day = Integer.parseInt(dateParts[0]);
                    int month = Integer.parseInt(dateParts[1]);
                    int year = Integer.parseInt(dateParts[2]);
                    
                    // Day is capped at 30 for every month, so 31/01/2024 is refused here with a
                    // range message rather than the format one.
                    if (day < 1 || day > 30) {
                        player.sendMessage("§cDay must be between 1 and 30!");
                        return true;
                    }
                    
                    if (month < 1 || month > 12) {
                        player.sendMessage("§cMonth must be between 1 and 12!");
                        return true;
                    }
                    
                    // Year 0 and negative years are refused. There is no upper bound here, but a
                    // year beyond the int range fails parseInt and gets the format message.
                    if (year < 1) {
                        player.sendMessage("§cYear must be at least 1!");
                        return true;
                    }
                    
                    plugin.getSeasonManager().setDate(world, day, month, year);
                    player.sendMessage("§aDate changed to " + day + "/" + month + "/" + year + "!");
                } catch (Exception e) {
                    player.sendMessage("§cInvalid date format! Use: dd/mm/yyyy (e.g., 15/06/2024)");
                }
                break;

            case "nextseason":
                // SeasonData is read after the advance, so the message names the season just
                // entered.
                plugin.getSeasonManager().nextSeason(world);
                SeasonData data = plugin.getSeasonManager().getSeasonData(world);
                String nextColor = plugin.getToggleSeasonColorsCommand().getColor(player, data.getCurrentSeason());
                player.sendMessage("§aSeason advanced to " + nextColor + data.getCurrentSeason().getDisplayName() + "§a!");
                break;

            case "disable":
                plugin.getSeasonManager().disableSeasons(world);
                player.sendMessage("§cSeasons disabled in this world!");
                break;

            case "restoreworld":
                plugin.getSeasonManager().restoreWorld(world);
                player.sendMessage("§aWorld restored to default state!");
                break;

            case "toggletemperature":
                plugin.getSeasonManager().toggleTemperature(world);
                // Reuses the data variable declared in the nextseason case, which is legal because
                // all cases share one switch scope. It is assigned here before use and read after
                // the toggle, so the message reports the new state.
                data = plugin.getSeasonManager().getSeasonData(world);
                if (data.isTemperatureEnabled()) {
                    player.sendMessage("§aTemperature system enabled in this world!");
                } else {
                    player.sendMessage("§cTemperature system disabled in this world!");
                }
                break;

            case "getinfo":
                // Read-only. The date prints as day/month/year without zero padding, so day 5 of
                // month 6 in year 2024 reads 5/6/2024.
                SeasonData info = plugin.getSeasonManager().getSeasonData(world);
                player.sendMessage("§8§m                                    ");
                player.sendMessage("§6§lSeason Information");
                player.sendMessage("");
                String infoColor = plugin.getToggleSeasonColorsCommand().getColor(player, info.getCurrentSeason());
                player.sendMessage("§7Current Season: " + infoColor + info.getCurrentSeason().getDisplayName());
                player.sendMessage("§7Date: §f" + info.getDay() + "/" + info.getMonth() + "/" + info.getYear());
                player.sendMessage("§7Day in Season: §f" + info.getCurrentDayInSeason() + "/" + info.getDaysInSeason());
                player.sendMessage("§7Days until next season: §f" + info.getDaysUntilNextSeason());
                String enabledStatus = info.isEnabled() ? "§aYes" : "§cNo";
                player.sendMessage("§7Seasons Enabled: " + enabledStatus);
                player.sendMessage("§7Temperature Enabled: " + (info.isTemperatureEnabled() ? "§aYes" : "§cNo"));
                player.sendMessage("§8§m                                    ");
                break;

            case "install":
                if (args.length < 2) {
                    player.sendMessage("§cUsage: /ns install <generator>");
                    player.sendMessage("§7Available generators: terralith");
                    return true;
                }
                // The generator name is lowercased, so Terralith and TERRALITH both match;
                // terralith is the only generator handled.
                String generator = args[1].toLowerCase();
                if (generator.equals("terralith")) {
                    int installed = installTerralithFiles();
                    player.sendMessage("§aInstalled " + installed + " Terralith biome configuration files.");
                    player.sendMessage("§7Restart the server or reload the plugin to apply biome temperature rules.");
                } else {
                    player.sendMessage("§cUnknown generator! Available: terralith");
                }
                break;

            default:
                sendHelp(player);
                break;
        }

        return true;
    }

    private void sendHelp(Player player) {
        player.sendMessage("§8§m                                    ");
        player.sendMessage("§6§lIxriRo Admin Commands");
        player.sendMessage("");
        player.sendMessage("§e/ns set <season> §7- Change current season");
        player.sendMessage("§e/ns setdate <dd/mm/yyyy> §7- Change date");
        player.sendMessage("§e/ns nextseason §7- Advance to next season");
        player.sendMessage("§e/ns disable §7- Disable seasons");
        player.sendMessage("§e/ns restoreworld §7- Restore world");
        player.sendMessage("§e/ns toggletemperature §7- Toggle temperature");
        player.sendMessage("§e/ns getinfo §7- Display season info");
        player.sendMessage("§e/ns install <generator> §7- Install biome files");
        player.sendMessage("§e/ns help §7- Show this message");
        player.sendMessage("§8§m                                    ");
    }

    /**
     * Copies the nine Terralith variants from the jar into the data folder's biomeConfiguration
     * folder, replacing the files there, unlike the startup extraction, which never overwrites.
     * Returns how many files were copied. Resources missing from the jar are skipped and failed
     * copies are logged, and neither is counted, so 0 means no file was changed.
     */
    private int installTerralithFiles() {
        String[] files = {
            "badlands_deserts.yml",
            "forests.yml",
            "jungles.yml",
            "oceans_beaches.yml",
            "plains_meadows.yml",
            "rivers_shores.yml",
            "savannas_hills.yml",
            "swamps_mangroves.yml",
            "taigas_snowy.yml"
        };

        File targetFolder = new File(plugin.getDataFolder(), "biomeConfiguration");
        // Creates the folder if it is missing. If it still does not exist, Files.copy below fails
        // with an IOException, which is logged per file.
        targetFolder.mkdirs();
        int installed = 0;

        for (String file : files) {
            String resourcePath = "terralith configuration/biomeConfiguration/" + file;
            // try-with-resources accepts a null resource and skips closing it, so the null check
            // inside is enough.
            try (InputStream inputStream = plugin.getResource(resourcePath)) {
                if (inputStream == null) {
                    continue;
                }
                Files.copy(inputStream, new File(targetFolder, file).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
                // Counted only after the copy returns without an exception.
                installed++;
            } catch (IOException e) {
                plugin.getLogger().warning("Could not install Terralith biome file " + file + ": " + e.getMessage());
            }
        }

        return installed;
    }
}

package com.ixriro.managers;

import com.ixriro.IxriRoPlugin;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Loads calendar data (months/day counts) for the plugin.
 *
 * <p>
 * The calendar is stored in {@code calendar.yml}. If it does not exist, a default file is created
 * using month names and day counts that the plugin expects.
 * </p>
 */
public class CalendarManager {
    
    private final IxriRoPlugin plugin;
    private FileConfiguration calendarConfig;
    
    public CalendarManager(IxriRoPlugin plugin) { this.plugin = plugin; loadCalendar(); }

    /**
     * When calendar.yml is absent, writes defaults of 30 days per month, 90 per season and twelve
     * month names. A failure is only logged as a warning, and the lookups then give their own
     * defaults.
     */
    private void loadCalendar() {
        File calendarFile = new File(plugin.getDataFolder(), "calendar.yml");
        if (!calendarFile.exists()) {
            try {
                // Set first, so that when the file cannot be made the lookups still give their own
                // defaults.
                calendarConfig = new YamlConfiguration();
                calendarFile.getParentFile().mkdirs();
                calendarFile.createNewFile();
                calendarConfig.set("daysPerMonth", 30);
                calendarConfig.set("daysPerSeason", 90);
                calendarConfig.set("months", Arrays.asList("January","February","March","April","May","June","July","August","September","October","November","December"));
                calendarConfig.save(calendarFile);
            } catch (Exception e) {
                plugin.getLogger().warning("Could not create calendar.yml: " + e.getMessage());
            }
        } else {
            calendarConfig = YamlConfiguration.loadConfiguration(calendarFile);
        }
    }

    /**
     * The month index is 1-based. Out-of-range values, such as 13 with twelve names or 0, return
     * "Month 13" or "Month 0".
     */
    public String getMonthName(int month) { List<String> months = calendarConfig.getStringList("months"); return month > 0 && month <= months.size() ? months.get(month-1) : "Month " + month; }
    /**
     * All months share the daysPerMonth length, default 30, whatever month is passed.
     */
    public int getDaysInMonth(int month) { return calendarConfig.getInt("daysPerMonth", 30); }
    /**
     * daysPerSeason takes priority; calendar.seasonDays is used only when it is absent, then 90.
     */
    public int getDaysInSeason() { return calendarConfig.getInt("daysPerSeason", calendarConfig.getInt("calendar.seasonDays", 90)); }
}

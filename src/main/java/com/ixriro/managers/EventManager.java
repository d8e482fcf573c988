/*
 * Reads events.yml from the plugin data folder once, at construction, creating an empty file if
 * none exists, and reports which configured events fall on a given day and month. Each entry under
 * "events" may set a day, a month, both or neither. A field that is left out matches any value,
 * and the reported name falls back to the entry's key.
 */
package com.ixriro.managers;

import com.ixriro.IxriRoPlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class EventManager {

    private final IxriRoPlugin plugin;
    /**
     * Loaded once by loadEvents. Nothing in this class reads the file again.
     */
    private FileConfiguration eventsConfig;

    public EventManager(IxriRoPlugin plugin) {
        this.plugin = plugin;
        loadEvents();
    }

    private void loadEvents() {
        File eventsFile = new File(plugin.getDataFolder(), "events.yml");
        if (!eventsFile.exists()) {
            try {
                eventsFile.getParentFile().mkdirs();
                eventsFile.createNewFile();
            } catch (Exception e) {
                plugin.getLogger().warning("Could not create events.yml: " + e.getMessage());
            }
        }
        eventsConfig = YamlConfiguration.loadConfiguration(eventsFile);
    }

    /**
     * A missing day or month reads as -1 and matches anything. For example, an entry with only
     * month 12 matches every day of December. An entry with neither field matches every date.
     */
    public List<String> getActiveEvents(String season, int day, int month) {
        List<String> active = new ArrayList<>();
        if (!eventsConfig.contains("events")) return active;

        ConfigurationSection eventsSection = eventsConfig.getConfigurationSection("events");
        // This guards the case where "events" exists but holds a plain value rather than a
        // section.
        if (eventsSection == null) return active;

        for (String eventKey : eventsSection.getKeys(false)) {
            String path = "events." + eventKey;
            int eventDay = eventsConfig.getInt(path + ".day", -1);
            int eventMonth = eventsConfig.getInt(path + ".month", -1);

            if ((eventDay == -1 || eventDay == day) && (eventMonth == -1 || eventMonth == month)) {
                 String eventName = eventsConfig.getString(path + ".name", eventKey);
                 active.add(eventName);
            }
        }
        return active;
    }
}

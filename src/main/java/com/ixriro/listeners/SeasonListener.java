package com.ixriro.listeners;

import com.ixriro.IxriRoPlugin;
import com.ixriro.models.Season;
import com.ixriro.models.SeasonData;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockFormEvent;
import org.bukkit.event.block.BlockGrowEvent;
import org.bukkit.event.weather.WeatherChangeEvent;

/**
 * Event listener for seasonal effects and modifications
 * 
 * This listener handles various Minecraft events and applies seasonal
 * modifications such as crop growth, weather effects, and block behaviors.
 */
public class SeasonListener implements Listener {
    
    private final IxriRoPlugin plugin;
    private static final int MAX_SHELTER_CHECK_HEIGHT = 20;
    
    public SeasonListener(IxriRoPlugin plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Handles block growth events to modify crop growth based on season
     */
    @EventHandler
    public void onBlockGrow(BlockGrowEvent event) {
        Block block = event.getBlock();
        
        // Check if world is enabled and crop modifiers are enabled
        if (!plugin.isWorldEnabled(block.getWorld()) || !plugin.getConfig().getBoolean("general.enable-crop-modifiers", true)) {
            return;
        }
        
        SeasonData seasonData = plugin.getSeasonManager().getSeasonData(block.getWorld());
        if (!seasonData.isEnabled()) {
            return;
        }
        
        Season currentSeason = seasonData.getCurrentSeason();
        
        // In winter, exposed crops should not grow
        if (currentSeason == Season.WINTER) {
            // Check if block is exposed to sky (not sheltered)
            boolean hasBlockAbove = false;
            // Scans from one block above the crop up to 19 blocks higher, capped below world max
            // height. Any non-AIR block counts as shelter. Example: a crop at y=64 checks y=65
            // through y=83.
            for (int y = block.getY() + 1; y < Math.min(block.getY() + MAX_SHELTER_CHECK_HEIGHT, block.getWorld().getMaxHeight()); y++) {
                Block blockAbove = block.getWorld().getBlockAt(block.getX(), y, block.getZ());
                if (blockAbove.getType() != Material.AIR) {
                    hasBlockAbove = true;
                    break;
                }
            }
            
            // If exposed to sky in winter, prevent growth
            if (!hasBlockAbove) {
                // Only unsheltered winter growth is cancelled; sheltered crops and all other
                // seasons grow normally.
                event.setCancelled(true);
            }
        }
    }
    
    /**
     * Handles weather changes to modify weather patterns by season
     */
    @EventHandler
    public void onWeatherChange(WeatherChangeEvent event) {
        SeasonData seasonData = plugin.getSeasonManager().getSeasonData(event.getWorld());
        
        if (!plugin.isWorldEnabled(event.getWorld()) || !seasonData.isEnabled()) {
            return;
        }
        
        Season currentSeason = seasonData.getCurrentSeason();
        
        // In summer, prevent rain from starting
        if (currentSeason == Season.SUMMER && event.toWeatherState()) {
            // toWeatherState() is true when rain is starting, so cancelling here keeps summer
            // skies clear.
            event.setCancelled(true);
        }
        
        // In winter, increase snow/rain frequency
        if (currentSeason == Season.WINTER && !event.toWeatherState()) {
            // 30% chance to prevent ending rain in winter
            if (Math.random() < 0.3) {
                // About 30% of attempts to clear winter weather are cancelled and the storm is
                // forced back on; the other 70% clear normally.
                event.setCancelled(true);
                // Force winter weather
                event.getWorld().setStorm(true);
            }
        }
    }
    
    /**
     * Handles block formation events for seasonal effects like ice freezing and snow placement
     */
    @EventHandler
    public void onBlockForm(BlockFormEvent event) {
        if (!plugin.isWorldEnabled(event.getBlock().getWorld())) {
            return;
        }

        SeasonData seasonData = plugin.getSeasonManager().getSeasonData(event.getBlock().getWorld());
        if (!seasonData.isEnabled()) {
            return;
        }

        Season season = seasonData.getCurrentSeason();
        var newType = event.getNewState().getType();

        // Ice may form only in winter and only in biomes configured with winter-freeze; otherwise
        // it is cancelled. The return keeps ice away from the snow rule below.
        if (newType == Material.ICE) {
            boolean allowed = season == Season.WINTER
                    && plugin.getBiomeColorManager().shouldFreezeInWinter(event.getBlock().getBiome());
            if (!allowed) {
                event.setCancelled(true);
            }
            return;
        }

        if (newType == Material.SNOW) {
            // Snow follows the per-biome, per-season rule, so biomes with no configuration never
            // form snow.
            boolean allowed = plugin.getBiomeColorManager().shouldSnow(event.getBlock().getBiome(), season);
            if (!allowed) {
                event.setCancelled(true);
            }
        }
    }
}

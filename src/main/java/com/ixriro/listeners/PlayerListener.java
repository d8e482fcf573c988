package com.ixriro.listeners;

import com.ixriro.IxriRoPlugin;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Player-related event listener for the IxriRo plugin
 * 
 * This listener handles player events and manages player-specific
 * seasonal effects.
 */
public class PlayerListener implements Listener {
    
    private final IxriRoPlugin plugin;
    
    public PlayerListener(IxriRoPlugin plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Handles player join events to enable seasonal effects
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // Enable seasonal effects for joining players if configured
        if (plugin.getConfig().getBoolean("general.enable-ambient-effects", true) && 
            plugin.getSeasonalEffectsManager() != null) {
            // Effects are enabled only when ambient effects are on (default true) and the effects
            // manager is not null; otherwise the join proceeds with no seasonal setup.
            plugin.getSeasonalEffectsManager().enableEffectsForPlayer(event.getPlayer().getUniqueId());
        }
    }
}

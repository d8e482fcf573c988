// Stand-in for the Minecraft server's Bukkit API: a plug-in as the server sees it.
package org.bukkit.plugin;

import java.util.logging.Logger;

import org.bukkit.Server;

public interface Plugin {
    Server getServer();

    Logger getLogger();

    void onEnable();

    void onDisable();
}

// Stands in for Bukkit's static entry point to the stand-in Server.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public final class Bukkit {
    static Server server;

    public static Server getServer() {
        return server;
    }

    public static Server getPluginManager() {
        return server;
    }

    public static Inventory createInventory(Object holder, int size, String title) {
        return new Inventory(size, title);
    }

    public static void broadcastMessage(String message) {
        server.out.println("[broadcast] " + message);
    }

    public static OfflinePlayer[] getOfflinePlayers() {
        return server.players.values().toArray(new OfflinePlayer[0]);
    }

    public static OfflinePlayer getOfflinePlayer(String name) {
        OfflinePlayer known = server.players.get(name);
        return known != null ? known : new OfflinePlayer(name);
    }

    public static OfflinePlayer getOfflinePlayer(UUID id) {
        for (Player player : server.players.values()) {
            if (player.getUniqueId().equals(id)) return player;
        }
        return null;
    }

    public static CommandSender getConsoleSender() {
        return server.console;
    }

    /**
     * Echoes a line naming no plug-in command to the console and returns true, where Bukkit
     * returns false when no command is found.
     */
    public static boolean dispatchCommand(CommandSender sender, String line) {
        if (!server.dispatch(sender, line, false)) server.console.sendMessage(line);
        return true;
    }

    public static Collection<Player> getOnlinePlayers() {
        return server.players.values();
    }
}

// Stands in for Bukkit's OfflinePlayer.
package org.bukkit;

import java.util.UUID;

public class OfflinePlayer {
    private final String name;
    private final UUID id;

    public OfflinePlayer(String name) {
        this.name = name;
        this.id = UUID.nameUUIDFromBytes(name.getBytes());
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return id;
    }

    public boolean hasPlayedBefore() {
        // Remembers only players joined since this server started.
        return Bukkit.server.players.containsKey(name);
    }
}

// Stands in for Bukkit's SkullMeta.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

public class SkullMeta extends ItemMeta {
    private OfflinePlayer owner;

    public OfflinePlayer getOwningPlayer() {
        return owner;
    }

    /**
     * Returns void, unlike Bukkit's boolean.
     */
    public void setOwningPlayer(OfflinePlayer owner) {
        this.owner = owner;
    }
}

// Stands in for Bukkit's Material.
package org.bukkit;

public enum Material {
    GREEN_WOOL, RED_WOOL, PLAYER_HEAD
}

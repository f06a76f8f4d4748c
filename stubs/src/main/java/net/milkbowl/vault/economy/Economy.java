// Stands in for Vault's Economy with an economy plug-in: balances kept in memory.
package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class Economy {
    private final Map<UUID, Double> balances = new HashMap<>();

    public double getBalance(OfflinePlayer player) {
        return balances.getOrDefault(player.getUniqueId(), 0.0);
    }

    public boolean has(OfflinePlayer player, double amount) {
        return getBalance(player) >= amount;
    }

    /**
     * Returns nothing and skips short withdrawals silently, where Vault's withdrawPlayer returns
     * an EconomyResponse.
     */
    public void withdrawPlayer(OfflinePlayer player, double amount) {
        if (has(player, amount)) depositPlayer(player, -amount);
    }

    public void depositPlayer(OfflinePlayer player, double amount) {
        balances.put(player.getUniqueId(), getBalance(player) + amount);
        Bukkit.getServer().out.println("[balance " + player.getName() + "] " + amount + " = " + getBalance(player));
    }
}

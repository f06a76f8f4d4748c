// Stands in for Bukkit's Player: what the player sees is printed as a line.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Player extends OfflinePlayer implements CommandSender {
    private final boolean op;
    private Inventory openMenu;

    public Player(String name, boolean op) {
        super(name);
        this.op = op;
    }

    // Ops have every permission and others none, as plugin.yml's "default: op" gives.
    public boolean hasPermission(String permission) {
        return op;
    }

    @Override
    public void sendMessage(String message) {
        show("[to " + getName() + "] " + message);
    }

    /**
     * Fade and stay times are ignored.
     */
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        show("[title " + getName() + "] " + title + " " + subtitle);
    }

    public void openInventory(Inventory menu) {
        openMenu = menu;
        show("[menu " + getName() + "] " + menu.getTitle());
        for (int slot = 0; slot < menu.getSize(); slot++) {
            ItemStack item = menu.getItem(slot);
            if (item != null) {
                show("  " + slot + " " + item.getType() + " " + item.getItemMeta().getDisplayName());
            }
        }
    }

    private void show(String line) {
        Bukkit.getServer().out.println(line);
    }

    /**
     * Returns the menu itself, or null once closed, where Bukkit's Player has getOpenInventory
     * giving an InventoryView.
     */
    public Inventory getOpenMenu() {
        return openMenu;
    }

    public void closeInventory() {
        openMenu = null;
        show("[menu " + getName() + "] closed");
    }
}

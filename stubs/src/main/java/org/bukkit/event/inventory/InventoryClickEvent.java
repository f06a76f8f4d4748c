// Stands in for Bukkit's InventoryClickEvent.
package org.bukkit.event.inventory;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent {
    private final Player whoClicked;
    private final Inventory view;
    private final int slot;

    public InventoryClickEvent(Player whoClicked, int slot) {
        this.whoClicked = whoClicked;
        this.view = whoClicked.getOpenMenu();
        this.slot = slot;
    }

    public OfflinePlayer getWhoClicked() {
        return whoClicked;
    }

    public Inventory getView() {
        return view;
    }

    public Inventory getClickedInventory() {
        return view;
    }

    public ItemStack getCurrentItem() {
        return view.getItem(slot);
    }

    // Players here take no items out of a menu, so there is no move to cancel.
    public void setCancelled(boolean cancel) {
    }
}

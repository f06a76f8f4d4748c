// Stands in for Bukkit's JavaPlugin.
package org.bukkit.plugin.java;

import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;

public abstract class JavaPlugin {
    public abstract void onEnable();

    public Command getCommand(String name) {
        return getServer().commands.get(name);
    }

    public Server getServer() {
        return Bukkit.getServer();
    }

    public Logger getLogger() {
        // A plain logger named by class, not Bukkit's plugin-prefixed one.
        return Logger.getLogger(getClass().getSimpleName());
    }
}

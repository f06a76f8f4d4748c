// Stands in for Bukkit's plug-in command, declared in plugin.yml.
package org.bukkit.command;

public class Command {
    public final String usage;
    public TabExecutor executor;

    public Command(String usage) {
        this.usage = usage;
    }

    public void setExecutor(TabExecutor executor) {
        this.executor = executor;
    }
}

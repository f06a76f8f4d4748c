// Stands in for the Minecraft server, driven by console lines.
package org.bukkit;

import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.yaml.snakeyaml.Yaml;

public class Server {
    public final PrintStream out;
    public final Economy economy = new Economy();
    public final Map<String, Command> commands = new HashMap<>();
    final Map<String, Player> players = new LinkedHashMap<>();
    final CommandSender console;
    private final List<Listener> listeners = new ArrayList<>();
    private final List<BukkitRunnable> tasks = new ArrayList<>();
    private long tick;

    public Server(PrintStream out) {
        this.out = out;
        this.console = message -> out.println("[console] " + message);
        Bukkit.server = this;
    }

    // Loads a plug-in jar or folder by its plugin.yml: declares its commands, makes and enables its main class.
    @SuppressWarnings("unchecked")
    public void load(Path plugin) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {plugin.toUri().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        ((Map<String, Map<String, String>>) description.get("commands"))
            .forEach((name, command) -> commands.put(name, new Command(command.get("usage"))));
        ((JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance()).onEnable();
    }

    /**
     * Returns the server itself rather than a separate ServicesManager.
     */
    public Server getServicesManager() {
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return service == Economy.class ? new RegisteredServiceProvider<>((T) economy) : null;
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        listeners.add(listener);
    }

    public void schedule(BukkitRunnable task, long delay) {
        task.dueTick = tick + delay;
        tasks.add(task);
    }

    // Runs or completes the command the line names; false when it names none.
    boolean dispatch(CommandSender sender, String line, boolean complete) {
        String[] words = line.split(" ", -1);
        Command command = commands.get(words[0]);
        if (command == null) return false;
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        if (complete) {
            out.println("[tab] " + command.executor.onTabComplete(sender, command, words[0], args));
        } else if (!command.executor.onCommand(sender, command, words[0], args)) {
            sender.sendMessage(command.usage);
        }
        return true;
    }

    // Carries out one console line: join NAME MONEY [op], wait SECONDS, NAME /command, NAME click SLOT, NAME tab /command.
    public void handle(String line) throws Exception {
        String[] words = line.split(" ");
        Player player = players.get(words[0]);
        if (words[0].equals("join")) {
            player = new Player(words[1], words.length > 3 && words[3].equals("op"));
            players.put(words[1], player);
            economy.depositPlayer(player, Double.parseDouble(words[2]));
        } else if (words[0].equals("wait")) {
            // Time passes only through wait, at Minecraft's 20 ticks per second, never by the
            // clock as on a real server.
            for (int i = 0; i < Integer.parseInt(words[1]) * 20; i++) tick();
        } else if (words[1].equals("click")) {
            InventoryClickEvent event = new InventoryClickEvent(player, Integer.parseInt(words[2]));
            for (Listener listener : listeners) {
                for (Method method : listener.getClass().getMethods()) {
                    // Calls every public method marked EventHandler with the click, whatever its
                    // parameter type; Bukkit only calls handlers whose parameter takes the fired
                    // event.
                    if (method.isAnnotationPresent(EventHandler.class)) method.invoke(listener, event);
                }
            }
        } else {
            dispatch(player, line.substring(line.indexOf('/') + 1), words[1].equals("tab"));
        }
    }

    private void tick() {
        tick++;
        for (BukkitRunnable task : List.copyOf(tasks)) {
            // A task due at the current tick, as a delay of 0 gives, is dropped without running,
            // whereas Bukkit runs it on the next tick.
            if (!task.cancelled && task.dueTick == tick) {
                task.run();
                task.dueTick += task.period;
            }
        }
        tasks.removeIf(task -> task.cancelled || task.dueTick <= tick);
    }

    // Loads the plug-in named by the first argument, then carries out each line of standard input.
    public static void main(String[] args) throws Exception {
        Server server = new Server(new PrintStream(System.out, true, StandardCharsets.UTF_8));
        server.load(Path.of(args[0]));
        Scanner in = new Scanner(System.in, StandardCharsets.UTF_8);
        while (in.hasNextLine()) {
            String line = in.nextLine();
            if (!line.isBlank()) server.handle(line);
        }
    }
}

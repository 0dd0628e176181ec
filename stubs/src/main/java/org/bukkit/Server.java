/*
 * Stand-in for a Bukkit server, which no reachable registry serves: it loads a plugin jar, keeps the
 * online players, hands them the plugin's commands and events, and runs the scheduler 20 ticks a
 * second. Console lines stand for the players (see README.md).
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final File root;
    private final CommandSender console = new CommandSender("CONSOLE", true);
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, JavaPlugin> commands = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();

    /** Plugins get their data folders in root/plugins. */
    public Server(File root) {
        this.root = root;
        Bukkit.server = this;
    }

    /** Loads the plugin jar named first, then carries out console lines until "stop" or the end of input. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        server.load(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Server.class.getClassLoader()));
        ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor();
        thread.scheduleAtFixedRate(server.scheduler::tick, 0, 50, TimeUnit.MILLISECONDS);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine()) {
            String consoleLine = line;
            try {
                thread.submit(() -> server.console(consoleLine)).get();
            } catch (ExecutionException e) {
                e.getCause().printStackTrace();
            }
        }
        thread.submit(server::stop).get();
        thread.shutdown();
    }

    /** Reads plugin.yml through the loader, creates its main class and enables it; its commands go to it. */
    @SuppressWarnings("unchecked")
    public void load(ClassLoader loader) throws ReflectiveOperationException {
        Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
        plugin.init(this, new File(root, "plugins/" + description.get("name")));
        for (String command : ((Map<String, Object>) description.get("commands")).keySet()) {
            commands.put(command.toLowerCase(), plugin);
        }
        plugins.add(plugin);
        pluginManager.enablePlugin(plugin);
    }

    public void stop() {
        for (JavaPlugin plugin : plugins) {
            pluginManager.disablePlugin(plugin);
        }
    }

    /** Carries out one line: join NAME, quit NAME, op NAME, perm NAME NODE, NAME: TEXT or /COMMAND ARGS. */
    public void console(String line) {
        String[] words = line.split(" ", 3);
        if (line.startsWith("/")) {
            dispatch(console, line.substring(1));
        } else if (words[0].equals("join")) {
            join(words[1]);
        } else if (words[0].equals("quit")) {
            quit(getPlayer(words[1]));
        } else if (words[0].equals("op")) {
            getPlayer(words[1]).op = true;
        } else if (words[0].equals("perm")) {
            getPlayer(words[1]).permissions.add(words[2]);
        } else if (words[0].endsWith(":")) {
            chat(getPlayer(words[0].substring(0, words[0].length() - 1)), line.substring(words[0].length() + 1));
        } else {
            console.sendMessage("Unknown console line: " + line);
        }
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        String name = words[0].toLowerCase();
        JavaPlugin plugin = commands.get(name);
        if (plugin == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
        } else if (!plugin.onCommand(sender, new Command(name), words[0], Arrays.copyOfRange(words, 1, words.length))) {
            // A command that returns false gets its usage, which plugin.yml leaves at "/" and the name.
            sender.sendMessage("/" + name);
        }
    }

    private void chat(Player player, String text) {
        if (text.startsWith("/")) {
            dispatch(player, text.substring(1));
            return;
        }
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            broadcastMessage("<" + player.getName() + "> " + event.getMessage());
        }
    }

    private void join(String name) {
        Player player = new Player(name);
        players.put(name.toLowerCase(), player);
        PlayerJoinEvent event = new PlayerJoinEvent(player, name + " joined the game");
        pluginManager.callEvent(event);
        if (!event.getJoinMessage().isEmpty()) {
            broadcastMessage(event.getJoinMessage());
        }
    }

    /** The player leaves, by quitting or being kicked. */
    public void quit(Player player) {
        PlayerQuitEvent event = new PlayerQuitEvent(player, player.getName() + " left the game");
        pluginManager.callEvent(event);
        players.remove(player.getName().toLowerCase());
        if (!event.getQuitMessage().isEmpty()) {
            broadcastMessage(event.getQuitMessage());
        }
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    /** The online player of that name, ignoring case, or null. */
    public Player getPlayer(String name) {
        return players.get(name.toLowerCase());
    }

    public void broadcastMessage(String message) {
        broadcast(message, null);
    }

    /** To each online player and the console that hold the permission; to all of them when it is null. */
    public void broadcast(String message, String permission) {
        List<CommandSender> everyone = new ArrayList<>(players.values());
        everyone.add(console);
        for (CommandSender sender : everyone) {
            if (permission == null || sender.hasPermission(permission)) {
                sender.sendMessage(message);
            }
        }
    }
}

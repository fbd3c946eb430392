// Stand-in for a Minecraft server, which is not rebuilt; it is also the plug-in manager and the scheduler. Its main
// enables the plug-in that plugin.yml names, then runs the console's lines (see the README).
package org.bukkit;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityResurrectEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class Server {
    final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<Method, Listener> handlers = new LinkedHashMap<>();
    private final Map<Runnable, Long> tasks = new LinkedHashMap<>();
    private long tick;

    public Server getPluginManager() { return this; }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) handlers.put(method, listener);
        }
    }

    /**
     * A Runnable scheduled again replaces its earlier due tick and runs only once, and no task
     * handle is returned, unlike Bukkit, where each call schedules a separate task.
     */
    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) { tasks.put(task, tick + delay); }

    public static void main(String[] args) throws Exception {
        Server server = Bukkit.server = new Server();
        JavaPlugin plugin = JavaPlugin.load(server);
        plugin.onEnable();
        Scanner in = new Scanner(System.in);
        while (in.hasNextLine()) {
            try {
                server.run(plugin, in.nextLine().trim().split(" +"));
            } catch (Exception e) {
                System.out.println("Line not run: " + e);
            }
        }
    }

    private void run(JavaPlugin plugin, String[] w) throws Exception {
        Player p = players.get(w[1]);
        switch (w[0]) {
            case "join" -> players.put(w[1], new Player(w[1], List.of(w).subList(2, w.length)));
            case "move" -> {
                Location from = p.location;
                p.location = new Location(d(w[2]), d(w[3]), d(w[4]), Float.parseFloat(w[5]));
                p.onGround = Boolean.parseBoolean(w[6]);
                callEvent(new PlayerMoveEvent(p, from, p.location));
            }
            case "velocity" -> p.velocity = new Vector(d(w[2]), d(w[3]), d(w[4]));
            case "mode" -> p.gameMode = GameMode.valueOf(w[2]);
            case "hit" -> callEvent(new EntityDamageByEntityEvent(p, players.get(w[2]), 1));
            case "fall" -> callEvent(new EntityDamageEvent(p, EntityDamageEvent.DamageCause.FALL, d(w[2])));
            case "totem" -> callEvent(new EntityResurrectEvent(p));
            case "place" -> callEvent(new BlockPlaceEvent(p));
            case "command" -> plugin.getCommand(w[2]).execute(p, w[2], Arrays.copyOfRange(w, 3, w.length));
            case "wait" -> pass(Long.parseLong(w[1]));
            default -> throw new IllegalArgumentException(w[0]);
        }
    }

    // A hit reaches the damage handlers too, as in Bukkit.
    private void callEvent(Object event) throws ReflectiveOperationException {
        // Handlers run in the order getMethods lists them, and neither priority nor
        // ignoreCancelled is read, unlike Bukkit, which orders handlers by priority.
        for (Method method : handlers.keySet()) {
            if (method.getParameterTypes()[0].isInstance(event)) method.invoke(handlers.get(method), event);
        }
    }

    private void pass(long ticks) throws InterruptedException {
        for (long end = tick + ticks; tick < end; ) {
            Thread.sleep(50);
            tick++;
            List<Runnable> due = tasks.keySet().stream().filter(task -> tasks.get(task) <= tick).toList();
            tasks.keySet().removeAll(due);
            due.forEach(Runnable::run);
        }
    }

    private static double d(String number) { return Double.parseDouble(number); }
}

/*
 * Watches player movement, combat, block placement, resurrection and fall damage through Bukkit
 * event handlers and flags suspected cheating. The detectors measure a value (time between events,
 * distance, view angle, unchanged velocity or zero fall damage) and, when it crosses its check,
 * call handleViolation. That method raises a per-player counter shared by every detector, alerts
 * permitted online players, appends to logs/violations.log, and kicks the player once the count
 * reaches violation-threshold. The /aegis reload command re-reads the config, and handlers read
 * thresholds at call time, so new values apply at once.
 */
package com;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.configuration.file.FileConfiguration;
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

public class AegisAntiCheat extends JavaPlugin implements Listener {

    /**
     * Cached configuration, replaced on reload; handlers read it on every event rather than
     * copying values at startup.
     */
    private FileConfiguration config;

    // Per-player tracking state
    private final Map<UUID, Long> airTime = new HashMap<>();        // Fly
    private final Map<UUID, Long> lastHit = new HashMap<>();        // KillAura
    private final Map<UUID, Long> lastPlace = new HashMap<>();      // FastPlace
    private final Map<UUID, Long> lastTotem = new HashMap<>();      // AutoTotem
    /**
     * Counts across all checks together; an entry is removed only on a kick, so counts otherwise
     * persist.
     */
    private final Map<UUID, Integer> violations = new HashMap<>();  // Kick tracking

    private File logFile;

    @Override
    public void onEnable() {
        // Writes the bundled default config only if no config file exists yet.
        saveDefaultConfig();
        config = getConfig();

        getServer().getPluginManager().registerEvents(this, this);
        // Sets logFile, which logViolation writes to.
        setupLogFile();

        // Register /aegis reload command
        getCommand("aegis").setExecutor((sender, cmd, label, args) -> {
            if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
                if (!sender.hasPermission("aegis.reload")) {
                    sender.sendMessage(ChatColor.RED + "[AegisAC] No permission.");
                    return true;
                }
                // The cached field must be refreshed after reloadConfig, or handlers keep reading
                // the old values.
                reloadConfig();
                config = getConfig();
                sender.sendMessage(ChatColor.GREEN + "[AegisAC] Reloaded!");
                return true;
            }
            sender.sendMessage(ChatColor.YELLOW + "Usage: /aegis reload");
            return true;
        });

        getLogger().info("AegisAC v1.2-beta enabled successfully!");
    }

    private void setupLogFile() {
        File folder = new File(getDataFolder(), "logs");
        if (!folder.exists()) folder.mkdirs();
        logFile = new File(folder, "violations.log");
    }

    private void logViolation(Player p, String reason) {
        // Opened in append mode so each violation adds a line; write errors are swallowed so
        // logging never stops detection.
        try (FileWriter fw = new FileWriter(logFile, true)) {
            fw.write("[" + new Date() + "] " + p.getName() + " failed " + reason + "\n");
        } catch (IOException ignored) {}
    }

    private void alertAdmins(String msg) {
        // With alerts off, violations are still logged and counted toward kicks.
        if (!config.getBoolean("alerts")) return;
        for (Player admin : Bukkit.getOnlinePlayers()) {
            if (admin.hasPermission("aegis.alerts")) {
                admin.sendMessage(ChatColor.RED + "[AegisAC] " + ChatColor.GRAY + msg);
            }
        }
    }

    /**
     * Exempts players holding the bypass permission, flying or allowed to fly, in creative mode,
     * or riding a vehicle.
     */
    private boolean shouldIgnore(Player p) {
        return p.hasPermission("aegis.bypass")
                || p.isFlying()
                || p.getAllowFlight()
                || p.getGameMode() == GameMode.CREATIVE
                || p.isInsideVehicle();
    }

    private void handleViolation(Player p, String reason) {
        int count = violations.getOrDefault(p.getUniqueId(), 0) + 1;
        violations.put(p.getUniqueId(), count);

        // With violation-threshold 5, a player's third violation shows as (3/5).
        alertAdmins(p.getName() + " failed " + reason + " (" + count + "/" + config.getInt("violation-threshold") + ")");
        logViolation(p, reason);

        // The comparison is >=, so with threshold 5 the fifth violation kicks; the counter is then
        // cleared so the player starts again from zero.
        if (count >= config.getInt("violation-threshold")) {
            p.kickPlayer(ChatColor.RED + "[AegisAC] Unfair Advantage Detected (" + reason + ")");
            violations.remove(p.getUniqueId());
        }
    }

    // === Detection Modules ===

    @EventHandler
    public void onMoveFly(PlayerMoveEvent e) {
        Player p = e.getPlayer();
        if (shouldIgnore(p)) return;

        double dy = e.getTo().getY() - e.getFrom().getY();
        // No vertical change while off the ground means hovering; putIfAbsent keeps the first
        // hover time until a move with vertical change or ground contact clears it.
        if (dy == 0 && !p.isOnGround()) {
            airTime.putIfAbsent(p.getUniqueId(), System.currentTimeMillis());
            // With fly-threshold 1000, hovering for 1200 ms gives diff 1200 and flags, and every
            // later hovering move flags again because the start time is not reset.
            long diff = System.currentTimeMillis() - airTime.get(p.getUniqueId());
            if (diff > config.getInt("fly-threshold")) {
                handleViolation(p, "Fly");
            }
        } else {
            airTime.remove(p.getUniqueId());
        }
    }

    @EventHandler
    public void onMoveSpeed(PlayerMoveEvent e) {
        Player p = e.getPlayer();
        if (shouldIgnore(p)) return;

        // Horizontal blocks moved in one move event, so falling does not count.
        double dist = Math.hypot(e.getTo().getX() - e.getFrom().getX(), e.getTo().getZ() - e.getFrom().getZ());
        // With speed-threshold 1.0, a move of 0.8 in both X and Z gives about 1.13 and flags.
        if (dist > config.getDouble("speed-threshold")) {
            handleViolation(p, "Speed");
        }
    }

    @EventHandler
    public void onHitReach(EntityDamageByEntityEvent e) {
        if (!(e.getDamager() instanceof Player a)) return;
        if (!(e.getEntity() instanceof Player v)) return;
        if (shouldIgnore(a)) return;

        // Measured between the two players' locations, and reported to two decimals.
        double dist = a.getLocation().distance(v.getLocation());
        if (dist > config.getDouble("reach-limit")) {
            handleViolation(a, "Reach (" + String.format("%.2f", dist) + ")");
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onKnockback(EntityDamageByEntityEvent e) {
        if (!(e.getEntity() instanceof Player p)) return;
        // Velocity is sampled at the hit and again after velocity-delay server ticks; an exactly
        // equal vector counts as ignored knockback.
        Vector before = p.getVelocity();
        Bukkit.getScheduler().runTaskLater(this, () -> {
            Vector after = p.getVelocity();
            if (before.equals(after)) {
                handleViolation(p, "Velocity (No Knockback)");
            }
        }, config.getInt("velocity-delay"));
    }

    @EventHandler
    public void onCrits(EntityDamageByEntityEvent e) {
        if (!(e.getDamager() instanceof Player p)) return;
        if (shouldIgnore(p)) return;

        // Flags a hit made while in the air and moving downward.
        if (!p.isOnGround() && p.getVelocity().getY() < 0) {
            handleViolation(p, "Criticals");
        }
    }

    @EventHandler
    public void onTotem(EntityResurrectEvent e) {
        if (!(e.getEntity() instanceof Player p)) return;
        long now = System.currentTimeMillis();
        long last = lastTotem.getOrDefault(p.getUniqueId(), 0L);
        // The first resurrection compares against 0, so it never flags; the time is stored whether
        // or not it flagged.
        if (now - last < config.getInt("autototem-delay")) {
            handleViolation(p, "AutoTotem");
        }
        lastTotem.put(p.getUniqueId(), now);
    }

    @EventHandler
    public void onNoFall(EntityDamageEvent e) {
        if (!(e.getEntity() instanceof Player p)) return;
        if (e.getCause() == EntityDamageEvent.DamageCause.FALL) {
            // Only fall damage of exactly zero is flagged.
            if (e.getDamage() == 0) {
                handleViolation(p, "NoFall");
            }
        }
    }

    @EventHandler
    public void onFastPlace(BlockPlaceEvent e) {
        Player p = e.getPlayer();
        if (shouldIgnore(p)) return;

        long now = System.currentTimeMillis();
        long last = lastPlace.getOrDefault(p.getUniqueId(), 0L);
        // With fastplace-threshold 100, two placements 60 ms apart flag the second; the first
        // placement never flags.
        if (now - last < config.getInt("fastplace-threshold")) {
            handleViolation(p, "FastPlace");
        }
        lastPlace.put(p.getUniqueId(), now);
    }

    @EventHandler
    public void onHitKillaura(EntityDamageByEntityEvent e) {
        if (!(e.getDamager() instanceof Player p)) return;
        if (shouldIgnore(p)) return;

        long now = System.currentTimeMillis();
        long last = lastHit.getOrDefault(p.getUniqueId(), 0L);
        // Measured between successive hits dealt by this player, whichever entity was hit.
        if (now - last < config.getInt("killaura-hit-delay")) {
            handleViolation(p, "KillAura");
        }
        lastHit.put(p.getUniqueId(), now);
    }

    @EventHandler
    public void onScaffold(BlockPlaceEvent e) {
        Player p = e.getPlayer();
        if (shouldIgnore(p)) return;

        // Absolute pitch, so looking up or down counts alike; with scaffold-angle-limit 60,
        // placing at pitch 30 flags.
        float pitch = Math.abs(p.getLocation().getPitch());
        if (pitch < config.getInt("scaffold-angle-limit")) {
            handleViolation(p, "Scaffold");
        }
    }
}

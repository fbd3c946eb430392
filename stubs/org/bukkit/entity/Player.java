// Stand-in for Bukkit's player; the stand-in server's console sets its public fields.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.util.Vector;

public class Player implements Entity, CommandSender {
    private final String name;
    private final List<String> permissions;
    public Location location = new Location(0, 64, 0, 0);
    public Vector velocity = new Vector(0, 0, 0);
    public boolean onGround = true;
    public GameMode gameMode = GameMode.SURVIVAL;

    public Player(String name, List<String> permissions) {
        this.name = name;
        this.permissions = permissions;
    }

    public String getName() { return name; }
    public UUID getUniqueId() { return UUID.nameUUIDFromBytes(name.getBytes()); }
    public boolean hasPermission(String permission) { return permissions.contains(permission); }
    public void sendMessage(String message) { System.out.println("[" + name + "] " + message); }
    public Location getLocation() { return location; }
    public Vector getVelocity() { return velocity; }
    public boolean isOnGround() { return onGround; }
    public GameMode getGameMode() { return gameMode; }
    /**
     * Flight, allowed flight and riding are fixed at false here, while Bukkit reports the player's
     * actual state.
     */
    public boolean isFlying() { return false; }
    public boolean getAllowFlight() { return false; }
    public boolean isInsideVehicle() { return false; }

    public void kickPlayer(String message) {
        System.out.println(name + " was kicked: " + message);
        Bukkit.getOnlinePlayers().remove(this);
    }
}

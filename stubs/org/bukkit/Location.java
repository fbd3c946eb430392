// Stand-in for Bukkit's location, with the pitch a player looks at.
package org.bukkit;

public record Location(double getX, double getY, double getZ, float getPitch) {
    public double distance(Location o) { return Math.hypot(Math.hypot(getX - o.getX, getY - o.getY), getZ - o.getZ); }
}

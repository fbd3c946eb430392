// Stand-in for Bukkit's location, with the pitch a player looks at.
package org.bukkit;

public record Location(double x, double y, double z, float pitch) {
    public double getY() { return y; }
    public float getPitch() { return pitch; }
    public double distance(Location o) { return Math.hypot(Math.hypot(x - o.x, y - o.y), z - o.z); }
}

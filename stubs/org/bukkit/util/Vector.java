// Stand-in for Bukkit's vector: equal when its components are.
package org.bukkit.util;

public record Vector(double x, double y, double z) {
    public double getY() { return y; }
}

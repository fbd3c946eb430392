// Stand-in for Bukkit's chat colours, as their colour codes.
package org.bukkit;

public final class ChatColor {
    public static final String RED = "\u00a7c", GREEN = "\u00a7a", YELLOW = "\u00a7e", GRAY = "\u00a77";
}

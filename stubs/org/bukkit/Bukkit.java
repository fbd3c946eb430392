// Stand-in for Bukkit's static access to the stand-in server, which is also the scheduler.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;

public final class Bukkit {
    static Server server;

    public static Collection<Player> getOnlinePlayers() { return server.players.values(); }
    public static Server getScheduler() { return server; }
}

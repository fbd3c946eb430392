// Stand-in for Bukkit's block placement event.
package org.bukkit.event.block;

import org.bukkit.entity.Player;

public record BlockPlaceEvent(Player getPlayer) {}

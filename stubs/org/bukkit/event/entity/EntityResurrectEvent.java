// Stand-in for Bukkit's event of a totem saving an entity.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public record EntityResurrectEvent(Entity getEntity) {}

/* Stand-in for the Bukkit API's EventPriority: handlers run in this order, the first one first. */
package org.bukkit.event;

public enum EventPriority {
    NORMAL, HIGH
}

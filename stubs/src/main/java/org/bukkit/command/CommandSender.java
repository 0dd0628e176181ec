/* Stand-in for the Bukkit API's CommandSender: a player or the console, keeping and printing what it receives. */
package org.bukkit.command;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CommandSender {
    private final String name;
    /** An op holds every permission; anyone else only the nodes in permissions. */
    public boolean op;
    public final Set<String> permissions = new HashSet<>();
    /** Every message received, in order, as it was sent. */
    public final List<String> received = new ArrayList<>();

    public CommandSender(String name, boolean op) {
        this.name = name;
        this.op = op;
    }

    public String getName() {
        return name;
    }

    public boolean isOp() {
        return op;
    }

    public boolean hasPermission(String permission) {
        return op || permissions.contains(permission);
    }

    /** Also printed on the server's console as [NAME] text, without colour codes. */
    public void sendMessage(String message) {
        received.add(message);
        System.out.println("[" + name + "] " + message.replaceAll("\u00A7.", ""));
    }
}

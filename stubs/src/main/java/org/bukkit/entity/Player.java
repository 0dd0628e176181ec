/* Stand-in for the Bukkit API's Player: an online player of the stand-in Server. */
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
    public Player(String name) {
        super(name, false);
    }

    /** Shows the player the message, then the player leaves as on quitting. */
    public void kickPlayer(String message) {
        sendMessage(message);
        Bukkit.getServer().quit(this);
    }
}

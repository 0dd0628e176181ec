/*
 * Applies chat rules to players' messages and sets join and quit messages from the plugin config.
 * Bukkit calls the NORMAL-priority mute and caps handlers before the HIGH-priority chat-lock and
 * anti-swear handlers. All handlers read shared state through the static plugin reference set in
 * the constructor. The caps check measures the share of a message's characters found in
 * Main.upperCase.
 */
package me.calnerel.chatutilities;

import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class ChatListener implements Listener {

    /**
     * Static and assigned by the constructor, so the static helpers and every instance share
     * whichever plugin was passed last.
     */
    public static Main plugin;

    public ChatListener(Main plugin) {

        ChatListener.plugin = plugin;
    }

    /**
     * Default NORMAL priority runs before the HIGH handlers below. They only cancel, so a mute set
     * here holds for players who bypass the lock or the anti-swear.
     */
    @EventHandler
    public void onMutedChat(AsyncPlayerChatEvent event) {

        // Mute entries are matched by player name, not UUID.
        if (plugin.mute.contains(event.getPlayer().getName())) {

            event.setCancelled(true);
            event.getPlayer().sendMessage(ChatColor.GREEN + "You are Muted!");
        } else {
            // Explicitly uncancels, so a cancel from a LOWEST or LOW handler is undone for players
            // who are not muted.
            event.setCancelled(false);
        }
    }

    // stopChat


    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerChat(AsyncPlayerChatEvent event) {

        Player p = event.getPlayer();
        if (plugin.isStopChat()) {
            // Operators and holders of the lockbypass permission can still chat while the lock is
            // on.
            if (!event.getPlayer().isOp() && !event.getPlayer().hasPermission("chatutilities.chat.lockbypass")) {

                event.setCancelled(true);
                String Prefix = plugin.getConfig().getString("Prafix");
                String prefix = ChatColor.translateAlternateColorCodes('&', Prefix);
                p.sendMessage(prefix + " " + ChatColor.RED + "The chat is currently Disabled.");
            }
        }
    }

    //joinmsg

    @EventHandler(priority = EventPriority.HIGH)
    public void onJoin(final PlayerJoinEvent e) {

        if (plugin.getConfig().getBoolean("DisableJoinMSG")) {
            // An empty string stands in for the default join line.
            e.setJoinMessage("");
        } else {
            if (!plugin.getConfig().getBoolean("DisableJoinMSG")) {
                // {name} is replaced before & colour codes are translated, so colour codes inside
                // a player name are translated as well.
                e.setJoinMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("JoinMSG").replace("{name}", e.getPlayer().getName())));
            }
        }
    }

    //quitmsg

    @EventHandler(priority = EventPriority.HIGH)
    public void onQuit(final PlayerQuitEvent e) {

        if (plugin.getConfig().getBoolean("DisableQuitMSG")) {
            e.setQuitMessage("");
        } else {
            if (!plugin.getConfig().getBoolean("DisableQuitMSG")) {
                // Same steps as the join message, using QuitMSG.
                e.setQuitMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("QuitMSG").replace("{name}", e.getPlayer().getName())));
            }
        }
    }

    //antiswear

    @EventHandler(priority = EventPriority.HIGH)
    public void onSwearChat(final AsyncPlayerChatEvent e) {

        if (!plugin.getConfig().getBoolean("AntiSwearEnable")) return;

        if (plugin.getConfig().getBoolean("AntiSwearEnable")) {
            // Tokens come from splitting on single spaces only, so "foo!" does not match a
            // blacklisted "foo". A word repeated in one message is handled once per occurrence.
            for (final String word : e.getMessage().toLowerCase().split(" ")) {
                if (plugin.getConfig().getStringList("Blacklist").contains(word)) {
                    if (!e.getPlayer().isOp() && !e.getPlayer().hasPermission("chatutilities.swear.bypass")) {

                        // the word was matched in lowercase as a whole token, so replace it regardless
                        // of case, and only where a space or the message's end stands on either side
                        final String newMessage = e.getMessage().replaceAll("(?i)(?<![^ ])" + Pattern.quote(word) + "(?![^ ])", "**");
                        // For example, "Foo bar" with "foo" blacklisted becomes "** bar".
                        e.setMessage(newMessage);
                    }
                    // The warning is sent even to players who bypass the filter, and once for each
                    // matching token.
                    String Curse = plugin.getConfig().getString("CurseMSG");
                    String curse = ChatColor.translateAlternateColorCodes('&', Curse);
                    String Prefix = plugin.getConfig().getString("Prafix");
                    String prefix = ChatColor.translateAlternateColorCodes('&', Prefix);
                    e.getPlayer().sendMessage(prefix + " " + curse);
                }
            }
        }
    }

    //capsblock

    @EventHandler
    public void onAsyncPlayerChat(AsyncPlayerChatEvent event) {

        if (!plugin.getConfig().getBoolean("CapsBlockEnable")) return;

        if (plugin.getConfig().getBoolean("CapsBlockEnable")) {
            if (!event.getPlayer().hasPermission("chatutilities.caps.bypass")) {
                // Messages shorter than minLength are never checked, which also keeps empty
                // messages out of the percentage division.
                if (event.getMessage().length() >= plugin.minLength) {
                    if (getUppercasePercentage(event.getMessage()) > plugin.maxCapsPercentage) {
                        event.setMessage(event.getMessage().toLowerCase());
                        event.getPlayer().sendMessage(ChatColor.DARK_RED + "Your chat has been lowercased.");
                    }
                }
            }
        }

    }

    public static boolean isUppercase(String string) {
        return Main.upperCase.contains(string);
    }

    public static double getUppercasePercentage(String string) {
        double upperCase = 0;

        for (int i = 0; i < string.length(); i++) {
            // Each character is checked as a one-character string against Main.upperCase.
            if (isUppercase(string.substring(i, i + 1))) {
                upperCase++;
            }
        }

        // If 2 of 5 characters match, the result is 2 / 5 * 100 = 40.0. An empty string gives 0 /
        // 0, which is NaN.
        return (upperCase / string.length()) * 100;
    }


}

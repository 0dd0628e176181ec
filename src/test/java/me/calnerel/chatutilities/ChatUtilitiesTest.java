package me.calnerel.chatutilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** Each job of the plugin, run in the stand-in server as players and the console would. */
class ChatUtilitiesTest {
    /**
     * Must match the root given to Server in start plus "plugins/" and the plugin name from
     * plugin.yml, since that is the data folder handed to the plugin.
     */
    private static final Path CONFIG = Path.of("target/server/plugins/ChatUtilities/config.yml");
    /**
     * The prefix as translated from the default config, followed by a space; the reload test shows
     * that Prafix '&2[New]' makes it "§2[New] ".
     */
    private static final String PRAFIX = "§6[ChatUtil] ";
    private static final String NO_PERMISSION = PRAFIX + "§cYou do not have permission to do that.";

    /**
     * Replaced by each start, so no players or messages carry over between tests.
     */
    private Server server;

    /** Loads the plugin as the server's start does, with these lines in its config.yml over the bundled one. */
    private void start(String... config) throws Exception {
        // Deleted first so a file left by an earlier test is not read; with no lines the file
        // stays absent and the plugin starts from the bundled config alone.
        Files.deleteIfExists(CONFIG);
        if (config.length > 0) {
            // The folder may not exist yet on a clean build.
            Files.createDirectories(CONFIG.getParent());
            // FileConfiguration reads these keys over the bundled ones, so any key not listed
            // keeps its bundled value.
            Files.write(CONFIG, List.of(config));
        }
        // Must come before load, since the plugin reaches the server through Bukkit while it is
        // being enabled.
        server = new Server(new File("target/server"));
        server.load(getClass().getClassLoader());
    }

    /**
     * Lines run in order and finish before the next one, through Server.console: "/..." runs as
     * the console, "NAME: text" as that player.
     */
    private void run(String... lines) {
        for (String line : lines) {
            server.console(line);
        }
    }

    /** The players join; what they and the console received until then is dropped. */
    private void join(String... names) {
        for (String name : names) {
            run("join " + name);
        }
        // Drained only after all have joined, because each later join message also reaches the
        // players who joined before.
        for (String name : names) {
            got(name);
        }
        got("CONSOLE");
    }

    /** What the online player of that name, or the console, received since last asked. */
    private List<String> got(String name) {
        // getPlayer returns null once a player has left, so reading a kicked player here would
        // throw; the kick test reads received directly instead.
        CommandSender sender = name.equals("CONSOLE") ? server.getConsoleSender() : server.getPlayer(name);
        // Copied before clearing so the returned list keeps its contents.
        List<String> messages = new ArrayList<>(sender.received);
        sender.received.clear();
        return messages;
    }

    /**
     * At the server's 20 ticks a second, 3600 ticks stand for three minutes.
     */
    private void ticks(int count) {
        for (int i = 0; i < count; i++) {
            server.getScheduler().tick();
        }
    }

    @Test
    void startWritesTheConfigAndStopSaysSo() throws Exception {
        start();
        assertTrue(Files.exists(CONFIG));
        assertEquals(List.of("§a[ChatUtil] §6by PluginAuthor is Enabled"), got("CONSOLE"));
        server.stop();
        assertEquals(List.of("§4[ChatUtil] §6by PluginAuthor is Disabled"), got("CONSOLE"));
    }

    @Test
    void rulesAreSentInColour() throws Exception {
        start();
        join("Bob");
        run("Bob: /rules");
        assertEquals(List.of("§61. §fBe respectful.", "§62. §fNo swearing.", "§63. §fNo spam and no caps."), got("Bob"));
    }

    @Test
    void staffChatReachesOnlyStaff() throws Exception {
        start();
        join("Alice", "Bob", "Carol");
        // Alice as op holds every node, Bob only the staff chat node, Carol none; the console is
        // created as op, so it receives staff chat too.
        run("op Alice", "perm Bob chatutilities.staffchat", "Bob: /staffchat hi all");
        String staff = "§b[Staff] §aBob §c : hi all";
        assertEquals(List.of(staff), got("Alice"));
        assertEquals(List.of(staff), got("Bob"));
        assertEquals(List.of(staff), got("CONSOLE"));
        assertEquals(List.of(), got("Carol"));
    }

    @Test
    void kickRemovesThePlayerAndTellsEveryone() throws Exception {
        start();
        join("Alice", "Bob", "Carol");
        Player bob = server.getPlayer("Bob");
        Player carol = server.getPlayer("Carol");
        run("/cukick Bob spamming chat", "/cukick Carol");
        // A reason is followed by a trailing space, as with "spamming chat ".
        assertEquals(List.of(PRAFIX + "§cYou have been kicked from the server §fReason: §cspamming chat "), bob.received);
        // Carol's list was drained at join, then got Bob's quit line (index 0) and Bob's kick
        // notice (index 1), so her own kick message is at index 2.
        assertEquals(PRAFIX + "§cYou have been kicked from the server for breaking the rules.", carol.received.get(2));
        assertNull(server.getPlayer("Bob"));
        // The quit line comes before each kick notice, and with no reason the notice ends in
        // "Reason: ".
        assertEquals(List.of("§eBob left the server.", "CONSOLE Has kicked Bob Reason: spamming chat ",
                "§eCarol left the server.", "CONSOLE Has kicked Carol Reason: "), got("Alice"));
    }

    @Test
    void muteTogglesAndCancelsChat() throws Exception {
        start();
        join("Alice", "Bob");
        run("/cumute Bob spamming", "Bob: hello");
        String muted = PRAFIX + "§bCONSOLE§a has muted §bBob§a Reason : spamming ";
        // Bob gets his own notice, then the broadcast everyone gets, then the notice for his
        // cancelled chat.
        assertEquals(List.of(PRAFIX + "§aYou have been Muted by CONSOLE", muted, "§aYou are Muted!"), got("Bob"));
        assertEquals(List.of(muted), got("Alice"));
        assertEquals(List.of(muted), got("CONSOLE"));
        // A second /cumute on the same player unmutes, so Bob's chat is broadcast again.
        run("/cumute Bob", "Bob: hello");
        assertEquals(List.of(PRAFIX + "§bCONSOLE§a has Unmuted §bBob.", "<Bob> hello"), got("Alice"));
    }

    @Test
    void chatLockCancelsChatOfPlayersWithoutBypass() throws Exception {
        start();
        join("Alice", "Bob", "Carol");
        // Carol holds the bypass node and Alice is op, so only Bob's "hi" is cancelled.
        run("op Alice", "perm Carol chatutilities.chat.lockbypass", "Alice: /chatlock", "Bob: hi", "Carol: hey", "Alice: hello");
        assertEquals(List.of(PRAFIX + "Chat has been locked by Alice§3.", PRAFIX + "§cThe chat is currently Disabled.",
                "<Carol> hey", "<Alice> hello"), got("Bob"));
        // The lock bypass does not cover a mute: Carol's chat is cancelled and Bob sees only the
        // mute broadcast.
        run("/cumute Carol", "Carol: hey");
        assertEquals(List.of(PRAFIX + "§bCONSOLE§a has muted §bCarol§a Reason : "), got("Bob"));
        run("Alice: /chatlock", "Bob: hi");
        assertEquals(List.of(PRAFIX + "Chat has been unlocked by Alice§3.", "<Bob> hi"), got("Bob"));
    }

    @Test
    void reloadRereadsTheEditedConfigOnce() throws Exception {
        start();
        join("Bob");
        // Overwrites the file the plugin wrote; keys left out, such as the broadcast list, fall
        // back to the bundled values.
        Files.writeString(CONFIG, "Prafix: '&2[New]'\nRules: ['&cOne rule.']\n");
        run("/cureload", "/rules");
        // Reload runs the disable and enable messages between its own two lines, and /rules then
        // reads the new list.
        assertEquals(List.of(PRAFIX + "§6is reloading.", "§4[ChatUtil] §6by PluginAuthor is Disabled",
                "§a[ChatUtil] §6by PluginAuthor is Enabled", PRAFIX + "§6has been reloaded.", "§cOne rule."), got("CONSOLE"));
        run("/cumute Bob", "Bob: hi");
        // One tick after the reload brings one auto broadcast, and the mute messages already use
        // the new prefix.
        ticks(1);
        assertEquals(List.of("§2[New] §aYou have been Muted by CONSOLE", "§2[New] §bCONSOLE§a has muted §bBob§a Reason : ",
                "§aYou are Muted!", "§bBe kind to each other."), got("Bob"));
    }

    @Test
    void abcBroadcastsTheWords() throws Exception {
        start();
        join("Bob");
        // Each & code becomes a section sign and the message starts in aqua; Bob as op receives
        // the broadcast too.
        run("op Bob", "Bob: /abc hello &cbig world");
        assertEquals(List.of("§bhello §cbig world"), got("Bob"));
    }

    @Test
    void cubcBroadcastsTheWordsAfterThePrefix() throws Exception {
        start();
        join("Bob");
        run("op Bob", "Bob: /cubc hello &cbig world");
        assertEquals(List.of("§c[Broadcast] §bhello §cbig world"), got("Bob"));
    }

    @Test
    void helpPageUnderBothNames() throws Exception {
        start();
        // With no names this only drains the console's enable message.
        join();
        run("/chatutilities");
        List<String> help = got("CONSOLE");
        // Thirteen lines, with the header at index 1.
        assertEquals(13, help.size());
        assertEquals("§6. : | ----§9 ChatUtilities Help §l§6---- | : .", help.get(1));
        run("/cu");
        assertEquals(help, got("CONSOLE"));
    }

    @Test
    void chatClearBlanksOwnOrEveryonesChat() throws Exception {
        start();
        join("Alice", "Bob");
        run("perm Bob chatutilities.chat.clear", "Bob: /chatclear");
        // Ninety-eight blank lines, then the notice, then one more blank: a hundred lines in all.
        List<String> blank = Collections.nCopies(98, "");
        List<String> expected = new ArrayList<>(blank);
        expected.addAll(List.of(PRAFIX + "§cYou have cleared your chat!", ""));
        assertEquals(expected, got("Bob"));
        assertEquals(List.of(), got("Alice"));
        // Everyone gets the blank lines and notice; the console, being a recipient too, then gets
        // its confirmation.
        run("/chatclear all");
        expected = new ArrayList<>(blank);
        expected.addAll(List.of(PRAFIX + "§aThe chat has been cleared by §aCONSOLE", ""));
        assertEquals(expected, got("Alice"));
        expected.add(PRAFIX + "§cYou have cleared everyone's chat!");
        assertEquals(expected, got("CONSOLE"));
    }

    @Test
    void joinMessageGoesToEveryone() throws Exception {
        start();
        // Called without the join helper so the join lines are kept; Alice is online before her
        // own join line is broadcast, so she gets it.
        run("join Alice", "join Bob");
        assertEquals(List.of("§eAlice joined the server.", "§eBob joined the server."), got("Alice"));
    }

    @Test
    void quitMessageGoesToEveryone() throws Exception {
        start();
        join("Alice", "Bob");
        run("quit Bob");
        assertEquals(List.of("§eBob left the server."), got("Alice"));
    }

    @Test
    void swearWordsAreStarredUnlessBypassedAndTheSenderWarned() throws Exception {
        start();
        join("Alice", "Bob");
        // The word is matched regardless of case and replaced by "**"; the warning reaches the
        // sender before the chat line.
        run("perm Alice chatutilities.swear.bypass", "Bob: you DAMN fool", "Alice: damn it");
        String warning = PRAFIX + "§cPlease do not swear.";
        assertEquals(List.of(warning, "<Bob> you ** fool", "<Alice> damn it"), got("Bob"));
        assertEquals(List.of("<Bob> you ** fool", warning, "<Alice> damn it"), got("Alice"));
        // The mute cancels the chat of a swear bypass holder too.
        run("/cumute Alice", "Alice: damn it");
        assertEquals(List.of(PRAFIX + "§bCONSOLE§a has muted §bAlice§a Reason : "), got("Bob"));
    }

    @Test
    void capitalsAreLowercased() throws Exception {
        start();
        join("Bob");
        run("Bob: HELLO EVERYONE");
        assertEquals(List.of("§4Your chat has been lowercased.", "<Bob> hello everyone"), got("Bob"));
    }

    @Test
    void capsBlockSkipsShortOrModerateMessagesAndBypass() throws Exception {
        start();
        join("Alice", "Bob");
        // ABCD (four letters) and ABCdef (half capitals) pass, ABCDe (four of five) is lowercased,
        // and Alice's bypass keeps her capitals.
        run("perm Alice chatutilities.caps.bypass", "Bob: ABCD", "Bob: ABCdef", "Bob: ABCDe", "Alice: SHOUTING");
        assertEquals(List.of("<Bob> ABCD", "<Bob> ABCdef", "§4Your chat has been lowercased.", "<Bob> abcde", "<Alice> SHOUTING"),
                got("Bob"));
    }

    @Test
    void autoBroadcastsFollowTheIntervalAndWrapRound() throws Exception {
        start();
        join("Bob");
        // The first broadcast arrives after 3600 ticks; three more intervals bring the other two
        // lines, then wrap back to the first.
        ticks(3600);
        assertEquals(List.of("§bBe kind to each other."), got("Bob"));
        ticks(3 * 3600);
        assertEquals(List.of("§eType /cu for help.", "§aWelcome! Type /rules to read the rules.", "§bBe kind to each other."),
                got("Bob"));
    }

    @Test
    void capitalCountCountsUpperCaseLettersOnly() {
        // H, L, L and Ä count; the comma, digit, space, exclamation mark and lower-case letters do
        // not.
        assertEquals(4, Main.capitalCount("HeLLo, Ärger 1!"));
    }

    @Test
    void switchesTurnMessagesFiltersAndBroadcastsOff() throws Exception {
        start("DisableJoinMSG: true", "DisableQuitMSG: true", "AntiSwearEnable: false", "CapsBlockEnable: false",
                "EnableAutoBroadcasts: false");
        run("join Alice", "join Bob", "Bob: DAMN THIS", "quit Bob");
        // One tick is enough for an auto broadcast after start, as the reload test shows, so its
        // absence here means broadcasts are off.
        ticks(1);
        assertEquals(List.of("<Bob> DAMN THIS"), got("Alice"));
    }

    @Test
    void commandsRefuseSendersWithoutPermission() throws Exception {
        start();
        join("Alice", "Bob");
        run("Bob: /staffchat hi", "Bob: /cukick Alice", "Bob: /cumute Alice", "Bob: /abc hi", "Bob: /cubc hi",
                "Bob: /chatclear", "Bob: /chatclear all", "Bob: /chatlock", "Bob: /cureload");
        // Each refused command returning false also gets "/" and its name from the server;
        // /chatlock and /cureload reply with that line alone.
        assertEquals(List.of(NO_PERMISSION, "/staffchat", NO_PERMISSION, "/cukick", NO_PERMISSION, "/cumute", NO_PERMISSION, "/abc",
                NO_PERMISSION, "/cubc", PRAFIX + "§4§cYou do not have permission to do that.", "/chatclear", NO_PERMISSION,
                "/chatclear", "/chatlock", "/cureload"), got("Bob"));
        assertEquals(List.of(), got("Alice"));
    }

    @Test
    void commandsShowUsageWithoutArguments() throws Exception {
        start();
        join();
        run("/staffchat", "/cukick", "/cumute", "/abc", "/cubc");
        // Each usage line is followed by "/" and the name, since every one of these commands
        // returns false without arguments.
        assertEquals(List.of(PRAFIX + "Usage: /staffchat <message>", "/staffchat", PRAFIX + "§fUsage: /cukick <player>", "/cukick",
                PRAFIX + "§fUsage: /mute <player> <reason>", "/cumute", PRAFIX + "§fUsage: /abc <message>", "/abc",
                PRAFIX + "§fUsage: /cubc <message>", "/cubc"), got("CONSOLE"));
    }

    @Test
    void kickAndMuteRefuseOfflineAndBypassingPlayers() throws Exception {
        start();
        join("Bob");
        run("perm Bob chatutilities.kick.bypass", "perm Bob chatutilities.mute.bypass",
                "/cukick Nobody", "/cukick Bob", "/cumute Nobody", "/cumute Bob");
        assertEquals(List.of(PRAFIX + "[Nobody]§a is not online or does not exist.", "/cukick",
                PRAFIX + "[Bob]§a You cannot kick that player.", "/cukick",
                PRAFIX + "§aNobody§c is not online or you cannot mute that player.", "/cumute",
                PRAFIX + "§aBob§c is not online or you cannot mute that player.", "/cumute"), got("CONSOLE"));
        // Refusals go only to the console, so Bob receives nothing.
        assertEquals(List.of(), got("Bob"));
    }
}

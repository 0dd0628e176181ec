/*
 * Runs a Bukkit chat plugin: onEnable reads caps limits, colour-translated auto-broadcast lines
 * and a repeating scheduler task from the config, and registers a chat listener built on this
 * instance. onCommand then routes each command by name to rules, staff chat, kick, mute, chat
 * lock, reload, broadcasts, help and chat clearing. State shared across calls lives in fields: the
 * muted-name list, the chat-lock flag and the broadcast cursor. Most branches reread their message
 * prefixes from the config on each call, so config edits show up after /cureload.
 */
package me.calnerel.chatutilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Holds the config-derived limits and the runtime state that command handlers and the listener
 * read.
 */
public class Main extends JavaPlugin {
	int maxCapsPercentage;
	int minLength;
	static String upperCase;
	private boolean stopChat;

	/**
	 * Exposes the lock flag that /chatlock flips, so code holding this instance can check it.
	 */
	public boolean isStopChat() {
	    return stopChat;
	}

	/**
	 * Counts characters that are both alphabetic and upper case; digits, spaces and symbols add
	 * nothing, so "HeLLo1" gives 3.
	 */
	public static int capitalCount(String string) {
	    char[] str = string.toCharArray();
	    int upperCaseCount = 0;
	    for (int i = 0; i < string.length(); i++) {
	        char ch = str[i];
	        if (Character.isAlphabetic(ch)) {
	            if (Character.isUpperCase(ch)) {
	                upperCaseCount++;
	            }
	        }
	    }
	    return upperCaseCount;
	}
	
	public ArrayList<String> kick = new ArrayList<String>();
	/**
	 * Player names muted by /cumute; a name is added on the first call and removed on the next.
	 */
	public ArrayList<String> mute = new ArrayList<String>();
	public ArrayList<String> color = new ArrayList<String>();
	
	public ArrayList<String> plugins = new ArrayList<String>();
	/**
	 * Built with this plugin instance and registered with the plugin manager in onEnable.
	 */
	public final ChatListener cl = new ChatListener(this);
	public final ChatListener clo = new ChatListener(this);
	public List<String> list = new ArrayList<String>();
	public Logger log = getLogger();
	
	/**
	 * Colour-translated broadcast lines, replaced as a whole each time onEnable runs.
	 */
	private List<String> broadcasts = new ArrayList<>();
    private int interval = 180;
    /**
     * Index of the last broadcast line sent; broadcast() advances it before sending.
     */
    private int line = 0;
	
	public void onDisable() {
		getServer().getConsoleSender().sendMessage(ChatColor.DARK_RED + "[ChatUtil] " + ChatColor.GOLD + "by PluginAuthor is Disabled");
	}
	
	public void onEnable() {
		// These three values are read before the defaults are copied and saved below.
		maxCapsPercentage = this.getConfig().getInt("max-caps-percentage");
		minLength = this.getConfig().getInt("min-message-length");
		upperCase = this.getConfig().getString("uppercase-characters"); 
		PluginManager pm = getServer().getPluginManager();
		pm.registerEvents(cl, this);
		getServer().getConsoleSender().sendMessage(ChatColor.GREEN + "[ChatUtil] " + ChatColor.GOLD + "by PluginAuthor is Enabled");
		this.getConfig().options().copyDefaults(true);
        saveDefaultConfig();
        this.interval = getConfig().getInt("Interval");
        // Each entry has its '&' codes turned into section-sign colour codes, so "&aHi" is stored
        // ready to send.
        List<String> tempArray = this.getConfig().getStringList("Broadcasts");
        List<String> bList = new ArrayList<>();
        for (String s : tempArray) {
            bList.add(ChatColor.translateAlternateColorCodes('&', s));
            this.stopChat = false;
        }
        this.broadcasts = bList;
        
        // interval is given in seconds, the scheduler counts in ticks (20 per second)
        Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
        	public void run() {
        		broadcast();
        	}
        }, 0L, this.interval * 20);
	}
	/**
	 * Advances the cursor first and wraps it to 0 once it passes the end; with three lines it
	 * sends entries 1, 2, 0, 1 in turn. Nothing is sent if the flag is off or the list is empty,
	 * and the cursor stays put.
	 */
	private void broadcast() {
		if(getConfig().getBoolean("EnableAutoBroadcasts") && !this.broadcasts.isEmpty()) {
        this.line++;
        if (line > this.broadcasts.size() - 1) {
            line = 0;
        }
        Bukkit.broadcastMessage(this.broadcasts.get(line));
		}
    }
	
	/**
	 * Each branch matches one command name case-insensitively. A branch that doesn't return falls
	 * through the later checks to the final return false, which makes Bukkit show the command's
	 * usage text.
	 */
	public boolean onCommand(CommandSender sender, Command command, String commandLable, String[] args) {
		if(command.getName().equalsIgnoreCase("rules")) {
		    // Sends each rule line from the config as its own message, colour codes translated, in
		    // list order.
		    List<String> messages = getConfig().getStringList("Rules");

		      Iterator<String> m = messages.iterator();
          
		      while (m.hasNext()) {
		        String message = m.next();
		        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
		      }
		      return true;
		}
		
		if(command.getName().equalsIgnoreCase("staffchat")) {
			String message = "";
			String Prafix = getConfig().getString("Prafix") + " ";
			String prafix = ChatColor.translateAlternateColorCodes('&', Prafix);
			String noperm = getConfig().getString("NoPermission");
			String np = ChatColor.translateAlternateColorCodes('&', noperm);
			String sc = getConfig().getString("StaffChatPrefix");
			String StaffChatPrefix = ChatColor.translateAlternateColorCodes('&', sc);
			
			// Senders without the permission get the no-permission text and a false return before
			// any argument checks run.
			if (!sender.hasPermission("chatutilities.staffchat")) {
				sender.sendMessage(prafix + np);
				return false;
			}
			
			// With no arguments only the usage line is sent; the method then falls through to the
			// closing return false.
			if(args.length == 0) {
			if(sender.hasPermission("chatutilities.staffchat")) {
				sender.sendMessage(prafix + "Usage: /staffchat <message>");
			   }
			}
			
			if(args.length >= 1){
				 if(sender.hasPermission("chatutilities.staffchat")) {
		        // Joins the arguments with single spaces, so "/staffchat need help" yields "need
		        // help".
		        for (String part : args) {
			        if(message != "") {
			          message += " ";
			        }
			        message += part;
		        }
		        
		        String permission = "chatutilities.staffchat";
		        // The permission argument limits delivery to receivers holding
		        // chatutilities.staffchat.
		        Bukkit.broadcast(StaffChatPrefix + " " + ChatColor.GREEN + sender.getName() + " " + ChatColor.RED + " : " + message, permission);
		        return true;
			}
		}
		}
		
		if(command.getName().equalsIgnoreCase("cukick")) {						
			String message = "";
			String Prafix = getConfig().getString("Prafix") + " ";
			String prafix = ChatColor.translateAlternateColorCodes('&', Prafix);
			String noperm = getConfig().getString("NoPermission");
			String np = ChatColor.translateAlternateColorCodes('&', noperm);
			
			// Usage is shown only to permitted senders; anyone else reaches the permission check
			// below and gets the no-permission text.
			if(args.length < 1 && sender.hasPermission("chatutilities.kick")) {
				sender.sendMessage(prafix + ChatColor.WHITE + "Usage: /cukick <player>");
			} else {
			
			if (!sender.hasPermission("chatutilities.kick")) {
				sender.sendMessage(prafix + np);
				return false;
			}
			
			// Looks the name up among players now online; a miss returns null, which the next
			// check reports.
			Player kick = getServer().getPlayer(args[0]);
			
			if (kick == null) {
				sender.sendMessage(prafix + "[" + args[0] + "]" + ChatColor.GREEN + " is not online or does not exist.");
			}
			
			else if(kick.hasPermission("chatutilities.kick.bypass")) {
					sender.sendMessage(prafix + "[" + args[0] + "]" + ChatColor.GREEN + " You cannot kick that player.");
			}
			
			else if(args.length >= 1) {
				        if (args.length > 1) {
					        // Builds the reason from every argument after the name, each followed
					        // by a space, so "/cukick Steve spam bot" gives "spam bot ".
					        for (int i = 1; i < args.length; i++)  {
					          message = message + args[i] + " ";
					        }
				        }
				        String reason = getConfig().getString("KickReason");
				        // With no typed reason the configured KickReason is shown instead; with
				        // one, it follows a white "Reason: " label.
				        String kickMsg = prafix + ChatColor.RED + "You have been kicked from the server " + (!message.isEmpty() ? ChatColor.WHITE + "Reason: " + ChatColor.RED + message : reason);
				        kick.kickPlayer(kickMsg);
				        // The server-wide notice uses the raw typed reason, so it ends in "Reason:
				        // " with nothing after it when none was given.
				        Bukkit.broadcastMessage(sender.getName() + " Has kicked " + kick.getName() + " Reason: " + message);
				        return true;
			}else{
		    	sender.sendMessage(prafix + "Usage: /cukick <player> [Reason...]");
			}
			}
		}
				
		if(command.getName().equalsIgnoreCase("cumute")) {
			String message = "";
			String Prafix = getConfig().getString("Prafix") + " ";
			String prafix = ChatColor.translateAlternateColorCodes('&', Prafix);
			String noperm = getConfig().getString("NoPermission");
			String np = ChatColor.translateAlternateColorCodes('&', noperm);
			
			// The usage text names /mute, but this branch handles /cumute; unpermitted senders
			// fall to the permission check.
			if(args.length < 1 && sender.hasPermission("chatutilities.mute")) {
				sender.sendMessage(prafix + ChatColor.WHITE + "Usage: /mute <player> <reason>");
			} else {
			
			if (!sender.hasPermission("chatutilities.mute")) {
				sender.sendMessage(prafix + np);
				return false;
			}
			
			Player p = Bukkit.getPlayer(args[0]);
			
			// Offline players and players holding the mute bypass permission get the same reply.
			if(p == null || p.hasPermission("chatutilities.mute.bypass")) {
				sender.sendMessage(prafix + ChatColor.GREEN + args[0] + ChatColor.RED + " is not online or you cannot mute that player.");
			} else {
				        if (args.length > 1) {
					        // Gathers the reason as in /cukick, each word followed by a space; it
					        // is shown only when muting, never when unmuting.
					        for (int i = 1; i < args.length; i++)  {
					          message = message + args[i] + " ";
					        }
				        }
				        
					    // Toggles: a name already in the list is unmuted, any other is muted, so
					    // the same command undoes itself.
					    if(mute.contains(p.getName())) {
					        mute.remove(p.getName());
						    p.sendMessage(prafix + ChatColor.GREEN + "You have been unmuted!");
						    Bukkit.broadcastMessage(prafix + ChatColor.AQUA + sender.getName() + ChatColor.GREEN +
									" has Unmuted " + ChatColor.AQUA + p.getName() + ".");
					    }else{
					    	mute.add(p.getName());
					    	 p.sendMessage(prafix + ChatColor.GREEN + "You have been Muted by " + sender.getName());
					    	// Colour codes typed in the reason are translated before the
					    	// server-wide broadcast.
					    	String Message = ChatColor.translateAlternateColorCodes('&', message);
					    	 Bukkit.broadcastMessage(prafix + ChatColor.AQUA + sender.getName() + ChatColor.GREEN +
										" has muted " + ChatColor.AQUA + p.getName() + ChatColor.GREEN + " Reason : " + Message);
					    }
					    return true;
			}
			}
		
			}
		
		if (command.getName().equalsIgnoreCase("chatlock")) {
			// Either the lock permission or operator status is enough; without them the branch
			// falls through to the final return false.
			if(sender.hasPermission("chatutilities.chat.lock") || sender.isOp()) {
				String Prafix = getConfig().getString("Prafix") + " ";
				String prafix = ChatColor.translateAlternateColorCodes('&', Prafix);
				
				// Flips the shared flag and tells both the whole server and the sender which way
				// it went.
				if (this.stopChat) {
					Bukkit.broadcastMessage(prafix + "Chat has been unlocked by " + sender.getName() + ChatColor.DARK_AQUA + ".");
					sender.sendMessage(prafix + ChatColor.RED + "You have unlocked the chat!");
					this.stopChat = false;
					return true;
				}else{
					Bukkit.broadcastMessage(prafix + "Chat has been locked by " + sender.getName() + ChatColor.DARK_AQUA + ".");
					sender.sendMessage(prafix + ChatColor.RED + "You have locked the chat!");
					this.stopChat = true;
					return true;
				}
			}
		}
	
		if(command.getName().equalsIgnoreCase("cureload")) {
			String Prafix = getConfig().getString("Prafix") + " ";
			String prafix = ChatColor.translateAlternateColorCodes('&', Prafix);
			
			if(sender.hasPermission("chatutilities.reload")) {
				sender.sendMessage(prafix + ChatColor.GOLD + "is reloading.");
				// saveDefaultConfig writes the bundled config only when no file exists, so a
				// missing file is restored before the reread.
				this.saveDefaultConfig();
		    	this.reloadConfig();
		        // Disabling and re-enabling runs onDisable and then onEnable. This rereads the
		        // config values and the broadcast list, and logs both console messages again. The
		        // plugin manager drops the listener and the broadcast task first, so they don't double.
		        this.getServer().getPluginManager().disablePlugin(this);
		        this.getServer().getPluginManager().enablePlugin(this);
		        sender.sendMessage(prafix + ChatColor.GOLD + "has been reloaded.");
		        return true;
			}
		}
		
		// Broadcasts the joined message in aqua with no plugin prefix; the permission checks
		// follow the /staffchat pattern.
		if(command.getName().equalsIgnoreCase("abc")) {	
			String Prafix = getConfig().getString("Prafix") + " ";
			String prafix = ChatColor.translateAlternateColorCodes('&', Prafix);
			String noperm = getConfig().getString("NoPermission");
			String np = ChatColor.translateAlternateColorCodes('&', noperm);
			
			// With no arguments a permitted sender sees the usage line, then falls past both later
			// checks to the final return false.
			if(args.length < 1) {
			if(sender.hasPermission("chatutilities.abc")) {
				sender.sendMessage(prafix + ChatColor.WHITE + "Usage: /abc <message>");
			}
			}
			
			if (!sender.hasPermission("chatutilities.abc")) {
				sender.sendMessage(prafix + np);
				return false;
			}
			
			if(args.length >= 1) {
				 if(sender.hasPermission("chatutilities.abc")) {
		        String abc = "";
		        // Same single-space join as /staffchat; '&' codes in the text are translated when
		        // it is sent.
		        for (String part : args) {
			        if(abc != "") {
			          abc += " ";
			        }
			        abc += part;
		        }
		        Bukkit.getServer().broadcastMessage(ChatColor.AQUA + ChatColor.translateAlternateColorCodes('&', abc));
		        return true;
			}
		}
		}
		// Shows a fixed help list to anyone, with no permission check, padded by blank lines at
		// top and bottom.
		if(command.getName().equalsIgnoreCase("chatutilities") || command.getName().equalsIgnoreCase("cu")) {
			sender.sendMessage(ChatColor.WHITE + " ");
			sender.sendMessage(ChatColor.GOLD + ". : | ----" + ChatColor.BLUE + " ChatUtilities Help " + ChatColor.BOLD + ChatColor.GOLD + "---- | : .");
			sender.sendMessage(ChatColor.DARK_RED + "+ " + ChatColor.DARK_AQUA + "/abc" + ChatColor.GOLD + " : " + ChatColor.AQUA + "broadcasts without a prefix.");
			sender.sendMessage(ChatColor.DARK_RED + "+ "  + ChatColor.DARK_AQUA + "/cubc" + ChatColor.GOLD + " : " + ChatColor.AQUA + "broadcasts with a prefix.");
			sender.sendMessage(ChatColor.DARK_RED + "+ "  + ChatColor.DARK_AQUA + "/chatclear" + ChatColor.GOLD + " : " + ChatColor.AQUA + "clears your own chat.");
			sender.sendMessage(ChatColor.DARK_RED + "+ "  + ChatColor.DARK_AQUA + "/chatclear all" + ChatColor.GOLD + " : " + ChatColor.AQUA + "clears everyones chat.");
			sender.sendMessage(ChatColor.DARK_RED + "+ "  + ChatColor.DARK_AQUA + "/chatutilities|/cu" + ChatColor.GOLD + " : " + ChatColor.AQUA + "displays the help page.");
			sender.sendMessage(ChatColor.DARK_RED + "+ "  + ChatColor.DARK_AQUA + "/cureload" + ChatColor.GOLD + " : " + ChatColor.AQUA + "Reloads the config.");
			sender.sendMessage(ChatColor.DARK_RED + "+ "  + ChatColor.DARK_AQUA + "/chatlock" + ChatColor.GOLD + " : " + ChatColor.AQUA + "Locks or Unlocks the chat.");
			sender.sendMessage(ChatColor.DARK_RED + "+ "  + ChatColor.DARK_AQUA + "/cumute" + ChatColor.GOLD + " : " + ChatColor.AQUA + "mutes a player w/ a reason.");
			sender.sendMessage(ChatColor.DARK_RED + "+ "  + ChatColor.DARK_AQUA + "/cukick" + ChatColor.GOLD + " : " + ChatColor.AQUA + "kicks a player w/ a reason.");
			sender.sendMessage(ChatColor.DARK_RED + "+ "  + ChatColor.DARK_AQUA + "/staffchat" + ChatColor.GOLD + " : " + ChatColor.AQUA + "Allows Staff Chat!");
			sender.sendMessage(ChatColor.WHITE + " ");
			return true;
		}
		// Same flow as /abc, but the broadcast starts with the config value under "Prefix", not
		// the "Prafix" used for replies.
		if(command.getName().equalsIgnoreCase("cubc")) {
			String Prafix = getConfig().getString("Prafix") + " ";
			String prafix = ChatColor.translateAlternateColorCodes('&', Prafix);	
			String noperm = getConfig().getString("NoPermission");
			String np = ChatColor.translateAlternateColorCodes('&', noperm);
			
			if(args.length < 1) {
			if(sender.hasPermission("chatutilities.cubc")) {
				sender.sendMessage(prafix + ChatColor.WHITE + "Usage: /cubc <message>");
			}
			}
			
			if (!sender.hasPermission("chatutilities.cubc")) {
				sender.sendMessage(prafix + np);
				return false;
			}
			
			if(args.length >= 1) {
				 if(sender.hasPermission("chatutilities.cubc")) {
		        String abc = "";
		        for (String part : args) {
			        if(abc != "") {
			          abc += " ";
			        }
			        abc += part;
		        }
		        String Prefix = getConfig().getString("Prefix");
		        String prefix = ChatColor.translateAlternateColorCodes('&', Prefix);
		        Bukkit.getServer().broadcastMessage(prefix + " " + ChatColor.AQUA + ChatColor.translateAlternateColorCodes('&', abc));
		        return true;
			}
		}
		}
		if(command.getName().equalsIgnoreCase("chatclear")) {
			// With no arguments only the sender's own chat is cleared; a first argument of "all"
			// clears everyone's.
			if(args.length == 0) {
			String Prafix = getConfig().getString("Prafix") + " ";
			String prafix = ChatColor.translateAlternateColorCodes('&', Prafix);
			String noperm = getConfig().getString("NoPermission");
			String np = ChatColor.translateAlternateColorCodes('&', noperm);
			if(sender.hasPermission("chatutilities.chat.clear")) {
				// Ninety-eight empty messages push older lines out of the visible chat window
				// before the confirmation is sent.
				for(int i = 0; i < 98; i++) {
					sender.sendMessage("");
				}
				sender.sendMessage(prafix + ChatColor.RED + "You have cleared your chat!");
				sender.sendMessage("");
				return true;
			}else{
				sender.sendMessage(prafix + ChatColor.DARK_RED + np);
				return false;
				}
			}
		else if(args[0].equalsIgnoreCase("all")) {
			if(sender.hasPermission("chatutilities.chat.clearall")) {
		String Prafix = getConfig().getString("Prafix") + " ";
		String prafix = ChatColor.translateAlternateColorCodes('&', Prafix);
		// Sends the blank lines to every online player, then a line naming who cleared the chat,
		// built from the ClearChat text.
		for(int i = 0; i < 98; i++) {
		Bukkit.broadcastMessage("");
		}
		String cc = getConfig().getString("ClearChat") + " ";
		String cca = ChatColor.translateAlternateColorCodes('&', cc);
		Bukkit.broadcastMessage(prafix + cca + ChatColor.GREEN + sender.getName());
		Bukkit.broadcastMessage("");
	    sender.sendMessage(prafix + ChatColor.RED + "You have cleared everyone's chat!");
	    return true;
			}
			else {
				String Prafix = getConfig().getString("Prafix") + " ";
				String prafix = ChatColor.translateAlternateColorCodes('&', Prafix);
				String noperm = getConfig().getString("NoPermission");
				String np = ChatColor.translateAlternateColorCodes('&', noperm);
				sender.sendMessage(prafix + np);
			}
		}
		}
		return false;
	}
}

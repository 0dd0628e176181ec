/* Stand-in for the Bukkit API's ChatColor: the formatting codes that ChatUtilities uses. */
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
    AQUA('b'), BLUE('9'), BOLD('l'), DARK_AQUA('3'), DARK_RED('4'), GOLD('6'), GREEN('a'), RED('c'), WHITE('f');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00A7" + code;
    }

    /** Turns altColorChar followed by a valid formatting code into the section sign and that code. */
    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        return Pattern.compile(Pattern.quote(String.valueOf(altColorChar)) + "([0-9a-fk-or])", Pattern.CASE_INSENSITIVE)
                .matcher(textToTranslate).replaceAll(match -> "\u00A7" + match.group(1).toLowerCase());
    }
}

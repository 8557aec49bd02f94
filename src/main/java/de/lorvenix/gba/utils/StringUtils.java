/*
 * Null-tolerant emptiness and blankness checks, plus removal of a prefix.
 */
package de.lorvenix.gba.utils;

public class StringUtils {
    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isBlank(String str) {
        // An empty string counts as blank, because allMatch on an empty stream is true; "  \t" is
        // blank as well.
        return str == null || str.chars().allMatch(Character::isWhitespace);
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    public static String removeStart(String str, String remove) {
        // Returns str unchanged when there is no match, for example removeStart("abc", "ab") gives
        // "c" and removeStart("abc", "x") gives "abc".
        if (isEmpty(str) || isEmpty(remove) || !str.startsWith(remove))
            return str;
        return str.substring(remove.length());
    }
}

package com.lormeza.ehelper.util;

import java.io.File;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * String helpers. Lists sent to the server are joined with the U+001C separator.
 */
public class StringUtil {

    /**
     * Character 28, U+001C; a value in a joined list must not contain it, or the receiver splits
     * it in two.
     */
    private static final String SEPARATOR = String.valueOf((char) 28);

    /** Mainland mobile numbers: 11 digits starting with 13x-19x. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /** Characters a login name may hold: letters, digits, CJK, '_', '@', '.', '-'. */
    private static final Pattern LOGIN_NAME_ILLEGAL = Pattern.compile("[^a-zA-Z0-9_@.\\-\\u4e00-\\u9fa5]");

    private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /**
     * One shared Random; java.util.Random is safe to call from several threads.
     */
    private static final Random RANDOM = new Random();

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isMobileValid(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    /** True when the login name holds an illegal character. */
    public static boolean loginNameFilter(String loginName) {
        // find, not matches: one character outside the allowed set is enough. Null and "" give
        // false.
        return loginName != null && LOGIN_NAME_ILLEGAL.matcher(loginName).find();
    }

    /** A random code of letters and digits. */
    public static String quickRandom(int length) {
        // Length 0 gives ""; a negative length throws from the StringBuilder constructor.
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
        }
        return sb.toString();
    }

    /** The list separator U+001C, one character. */
    public static String fromCharCode28() {
        return SEPARATOR;
    }

    /** A new unique id of 32 hex digits, used as a file name. */
    public static String getUUID() {
        // Dashes removed, so the 36-character UUID text becomes 32.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** The number, or -1 when the text is not one. */
    public static int parseInt(String s) {
        try {
            // Null, blank, non-numeric or out-of-int-range text all give -1, so a parsed "-1"
            // looks the same as a failure.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    public static String join(List<?> list) {
        return join(list, SEPARATOR);
    }

    /**
     * A null list gives ""; elements go through String.valueOf, so a null element shows as "null".
     * [a, b] gives a, separator, b.
     */
    public static String join(List<?> list, String separator) {
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) {
                    sb.append(separator);
                }
                sb.append(list.get(i));
            }
        }
        return sb.toString();
    }

    /**
     * Same as join(List) but for an array, always with U+001C.
     */
    public static String join(String[] array) {
        StringBuilder sb = new StringBuilder();
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if (i > 0) {
                    sb.append(SEPARATOR);
                }
                sb.append(array[i]);
            }
        }
        return sb.toString();
    }

    /** True when a gallery path is to be skipped: empty, or the file is gone or empty. */
    public static boolean galleyPathFilter(String path) {
        if (isEmpty(path)) {
            return true;
        }
        File file = new File(path);
        // A zero-length file counts as missing.
        return !file.exists() || file.length() == 0;
    }
}

/*
 * Wraps SharedPreferences so that every read and write names a scope, and the scope picks the
 * preferences file. A value written under one scope is not seen under another.
 */
package com.lormeza.ehelper.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value storage in shared preferences. The scope "" is global; a user GID as scope keeps
 * the value per user.
 */
public class StorageUtil {

    private static final String PREFS_NAME = "ehelper";

    private static SharedPreferences getPrefs(Context context, String scope) {
        // A null scope counts as "" and gives the file "ehelper"; scope "u1" gives "ehelper_u1".
        String name = (scope == null || scope.length() == 0) ? PREFS_NAME : PREFS_NAME + "_" + scope;
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String scope, String key, String defValue) {
        // Returns defValue when the key has never been written in this scope.
        return getPrefs(context, scope).getString(key, defValue);
    }

    public static void putString(Context context, String scope, String key, String value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a
        // later get sees the value but a failed write goes unreported.
        getPrefs(context, scope).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String scope, String key, boolean defValue) {
        return getPrefs(context, scope).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String scope, String key, boolean value) {
        getPrefs(context, scope).edit().putBoolean(key, value).apply();
    }

    /**
     * Removes the key only in the given scope; the same key in other scopes stays.
     */
    public static void remove(Context context, String scope, String key) {
        getPrefs(context, scope).edit().remove(key).apply();
    }
}

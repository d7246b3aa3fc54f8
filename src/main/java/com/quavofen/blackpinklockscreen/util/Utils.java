/*
 * Typed get and set pairs over one default SharedPreferences per context. Each getter returns the
 * value stored under the key, or the passed default when the key is absent. Each setter writes one
 * key and applies it. The overload used is chosen by the Java type of the value or default passed.
 */
package com.quavofen.blackpinklockscreen.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's settings in its default SharedPreferences.
 */
public class Utils {

    /**
     * Every accessor goes through this, so all keys live in the one default preferences file of
     * the context's package.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * A key must always be read with the same type it was written with; reading it through another
     * overload makes SharedPreferences throw ClassCastException.
     */
    public static String getPref(Context context, String key, String value) {
        return prefs(context).getString(key, value);
    }

    /**
     * apply() updates the in-memory map at once, so a getPref right after sees the new value,
     * while the disk write happens later.
     */
    public static void setPref(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getPref(Context context, String key, boolean value) {
        return prefs(context).getBoolean(key, value);
    }

    public static void setPref(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getPref(Context context, String key, int value) {
        return prefs(context).getInt(key, value);
    }

    public static void setPref(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static float getPref(Context context, String key, float value) {
        return prefs(context).getFloat(key, value);
    }

    public static void setPref(Context context, String key, float value) {
        prefs(context).edit().putFloat(key, value).apply();
    }
}

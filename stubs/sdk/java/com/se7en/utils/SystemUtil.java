/*
 * Keeps string and boolean values in one private SharedPreferences file named se7en_shared,
 * reached through the context stored by setContext.
 */
package com.se7en.utils;

import android.content.Context;
import android.content.SharedPreferences;

// Stand-in for the outside se7en utils SDK (cannot be had): a small working key-value store over SharedPreferences.
public class SystemUtil {
    private static Context context;

    public static void setContext(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    private static SharedPreferences prefs() {
        return context.getSharedPreferences("se7en_shared", Context.MODE_PRIVATE);
    }

    public static String getSharedString(String key) {
        return getSharedString(key, "");
    }

    public static String getSharedString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void setSharedString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static boolean getSharedBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void setSharedBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}

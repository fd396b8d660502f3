package com.se7en.utils;

import android.content.Context;

// Stand-in for the outside se7en utils SDK (cannot be had): keeps the context that device queries use.
public class DeviceUtils {
    private static Context context;

    public static void setContext(Context ctx) {
        context = ctx;
    }
}

package com.se7en.utils;

import android.content.Context;

// Stand-in for the outside se7en utils SDK (cannot be had): takes the context; no device query here needs it.
public class DeviceUtils {
    public static void setContext(Context ctx) {
    }
}

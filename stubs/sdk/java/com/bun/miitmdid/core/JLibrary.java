package com.bun.miitmdid.core;

import android.content.Context;

// Stand-in for the outside MSA device-id SDK (cannot be had): its native loader; this stand-in needs none.
public class JLibrary {
    public static void InitEntry(Context context) {
    }
}

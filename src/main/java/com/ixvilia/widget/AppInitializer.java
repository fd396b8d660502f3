/*
 * A lazily created singleton. Its attach method registers a callback on the given Application that
 * rereads the display width into AppConfig.screenWidth on every configuration change, such as a
 * rotation; ConfigLoader.load sets the first value.
 */
package com.ixvilia.widget;

import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;

// Attached to the game's Application: keeps AppConfig.screenWidth right when the screen turns
public class AppInitializer {
    private static AppInitializer instance;

    public static AppInitializer getInstance() {
        if (instance == null) {
            instance = new AppInitializer();
        }
        return instance;
    }

    public void attach(final Application application) {
        application.registerComponentCallbacks(new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                AppConfig.screenWidth = application.getResources().getDisplayMetrics().widthPixels;
            }

            @Override
            public void onLowMemory() {
            }
        });
    }
}

/*
 * Subclasses implement onViewClick, which runs only for clicks at least MIN_INTERVAL ms of uptime
 * after the last accepted one.
 */
package com.ixvilia.widget;

import android.os.SystemClock;
import android.view.View;

// 点击监听：与上一次点击间隔太短的第二次点击被忽略
public abstract class ClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL = 800;
    /**
     * Starting below zero lets the first click pass even when uptime is still under 800 ms.
     */
    private long lastClickTime = -MIN_INTERVAL;

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        // Ignored clicks don't move lastClickTime, so clicks at 1000, 1500 and 1900 ms run, skip
        // and run.
        if (now - lastClickTime < MIN_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onViewClick(v);
    }

    public abstract void onViewClick(View v);
}

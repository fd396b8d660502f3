/*
 * Fills a new DisplayMetrics from the activity's default display on every call and returns its
 * width or height in pixels.
 */
package com.ixvilia.widget;

import android.app.Activity;
import android.util.DisplayMetrics;

// 屏幕宽高（像素）
public class ScreenUtil {

    public static int getWidth(Activity activity) {
        return metrics(activity).widthPixels;
    }

    public static int getHeight(Activity activity) {
        return metrics(activity).heightPixels;
    }

    private static DisplayMetrics metrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
}

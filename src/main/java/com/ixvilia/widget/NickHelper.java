/*
 * Reads facts about the host app from the package manager and the given activity or application.
 */
package com.ixvilia.widget;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

// 游戏（宿主应用）的信息：清单 meta-data、名称、包名
public class NickHelper {

    public static String readMetaData(Application application, String key) {
        try {
            Bundle meta = application.getPackageManager().getApplicationInfo(application.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            // A missing meta-data bundle, a missing key or any exception all give an empty string;
            // other values, such as numbers, go through String.valueOf.
            Object value = meta == null ? null : meta.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (Exception e) {
            return "";
        }
    }

    // 游戏的名称（社区“本游戏”标签）
    public static String getNick(Activity activity) {
        return activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
    }

    public static String getPackageName(Activity activity) {
        return activity.getPackageName();
    }
}

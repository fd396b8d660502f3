package com.ixvilia.widget;

import com.ixvilia.SdkManager;
import com.ixvilia.http.HttpUtil;

// The game screen the SDK's views are sized for
public class ViewHelper {

    // At login, once the orientation is known: the game window's width
    public static void prepare() {
        AppConfig.screenWidth = ScreenUtil.getWidth(SdkManager.getInstance().currentActivity);
    }

    // The game screen goes away: so does the loading dialog over it
    public static void release() {
        HttpUtil.dismissLoading();
    }
}

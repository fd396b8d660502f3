/*
 * Initialises the SDK in the application's onCreate, before any of its activities are created.
 */
package com.zz2217.ttfjdz;

import android.app.Application;

import com.ixvilia.SdkFacade;

// 示例游戏（README 的启动示例）：游戏的 Application 只负责初始化 SDK
public class GameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SdkFacade.init(this);
    }
}

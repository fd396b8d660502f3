package com.ixvilia.widget;

// SDK 版本号：从 tipsHiddenVersion 起，已实名的页面不再显示提示
public class SdkVersion {
    public static final int tipsHiddenVersion = 2;
}

/*
 * User-center menu entries, each with id, name, icon and url. A static shared list holds every
 * entry, and a static flag says whether the menu is in use.
 */
package com.ixvilia.bean;

import java.util.ArrayList;
import java.util.List;

// 用户中心菜单项：由服务器下发，DialogLoader.loadLeftMenu 填充
public class LeftDialogInfo {
    /**
     * The one list is handed out itself, not a copy, so callers fill and clear it in place.
     */
    private static final List<LeftDialogInfo> list = new ArrayList<>();
    private static boolean useLeft;

    private String id;
    private String name;
    private String icon;
    private String url;

    public static List<LeftDialogInfo> getInstance() { return list; }
    public static boolean isUseLeft() { return useLeft; }
    public static void setUseLeft(boolean use) { useLeft = use; }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getIcon() { return icon; }
    public String getUrl() { return url; }
}

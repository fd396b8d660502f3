/*
 * Two red-dot flags, for VIP and gift, held in one replaceable static instance.
 */
package com.ixvilia.bean;

// 用户中心红点提示：由服务器下发
public class Tips {
    private static Tips instance = new Tips();

    private boolean vip_tip;
    private boolean gift_tip;

    public static Tips getInstance() { return instance; }
    /**
     * Null is swapped for a fresh Tips, so getInstance never returns null and both flags then read
     * false.
     */
    public static void setInstance(Tips tips) { instance = tips == null ? new Tips() : tips; }

    public boolean isVipTip() { return vip_tip; }
    public boolean isGiftTip() { return gift_tip; }
}

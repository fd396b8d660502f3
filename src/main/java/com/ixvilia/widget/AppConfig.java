/*
 * Holds the SDK's process-wide settings and state as mutable static fields: manifest values, the
 * server addresses that ConfigLoader derives, storage keys, the current user and run-time flags.
 * Any class reads and writes them directly, so a value is only as fresh as its last writer.
 */
package com.ixvilia.widget;

import com.ixvilia.bean.User;
import com.ixvilia.pay.PayLimitChecker;

import java.util.ArrayList;
import java.util.List;

// SDK 的全局设置与状态；所有地址在 ConfigLoader.load 中由 baseUrl 得出
public class AppConfig {
    // 清单 meta-data
    public static int appId;
    public static String channel = "";
    public static String subChannel = "";
    public static String gameId = "";
    public static String ttAppId = "";
    public static String ksAppId = "";
    public static String trackingKey = "";
    public static int sdkVersion = 2;

    // 服务器地址
    public static String baseUrl = "";
    /**
     * Null until ConfigLoader.load runs; the loaders append paths such as /user/setup to it.
     */
    public static String apiBaseUrl;
    public static String apiVersion;
    /**
     * Fields set to a bare path, like this one, carry no host.
     */
    public static String svipPath;
    public static String contactPath;
    public static String communityUrl;
    public static String communityBaseUrl;
    public static String likePath;
    public static String unlikePath;
    public static String commentPath;
    public static String GIFT_GROUP_URL;
    /**
     * The prefix and suffix surround a value supplied elsewhere, giving
     * base/api/servers/<value>/list.
     */
    public static String SERVICE_URL_PREFIX;
    public static String SERVICE_URL_SUFFIX;
    public static String bindPhoneUrl;
    public static String verifyPhoneUrl;
    public static String setPasswordUrl;
    public static String editPasswordUrl;
    public static String setPayPasswordUrl;
    public static String userInfoUrl;
    public static String noticeListUrl;
    public static String moreGameListUrl;
    public static String startGameUrl;
    public static String cookieUrl;
    public static String authUrlPrefix;
    public static String darkPageUrl;
    public static String darkPageUrlAlt;
    public static String darkPagePath;

    // 本地存储的键
    public static String accountSeparator = "#";
    public static String sharedKeyPrefix = "menu_read_";
    public static String authStateKey = "auth_state";
    public static String realNameKey = "real_name";
    public static String idCardKey = "id_card";

    // 实名信息按账号保存：当前账号定下这两个键
    public static void setUserId(String id) {
        // Until this is called, the unsuffixed defaults are used; id 42 gives real_name_42 and
        // id_card_42.
        userId = id;
        realNameKey = "real_name_" + id;
        idCardKey = "id_card_" + id;
    }

    // 页面文字
    public static String menuTitle = "";
    public static String specialTitle = "用户协议";
    public static String specialTitleAlt = "隐私政策";

    // 当前用户
    public static User currentUser;
    public static String userId = "";
    public static String cookie = "";
    public static List<String> gameIds = new ArrayList<>();

    // 运行状态
    public static boolean landscape;
    public static boolean initialized;
    public static boolean permissionsReady;
    public static boolean sessionReady;
    public static boolean loginPending;
    public static boolean foreground;
    public static boolean switchingAccount;
    public static boolean showLoading;
    public static int resumeCount;
    public static int payType;
    /**
     * Set first by ConfigLoader.load and reread on each configuration change by AppInitializer.
     */
    public static int screenWidth;
    public static int dialogWidth;

    // 启动设置（DialogLoader.preload）
    public static boolean welcomeReady;
    public static String welcomeType = "";
    /**
     * Stays null until a preload response parses.
     */
    public static String noticeText;

    // 游戏可设置的支付限额检查（true = 不得支付）；SDK 不创建
    public static PayLimitChecker payLimitChecker;
}

/*
 * Reads the app's manifest meta-data and writes it into AppConfig and the QQ and WeChat login
 * classes, then builds every server address from ZZ_SERVER. load has to run before any request is
 * built, since apiBaseUrl and the other derived addresses stay null until setBaseUrl runs.
 */
package com.ixvilia.widget;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ixvilia.login.QqLogin;
import com.ixvilia.login.WechatLogin;

// 读取清单 meta-data 中的设置，并由服务器地址 ZZ_SERVER 得出所有接口地址
public class ConfigLoader {

    public static void load(Context context) {
        Bundle meta = null;
        try {
            meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (Exception e) {
            Logger.log("ConfigLoader", e.toString());
        }
        // A lookup error and an app with no meta-data both end in an empty Bundle, so every read
        // below yields an empty string.
        if (meta == null) {
            meta = new Bundle();
        }
        try {
            // A missing ZZ_APPID reads as an empty string, which parseInt rejects, so appId falls
            // back to 0; any non-numeric value does the same.
            AppConfig.appId = Integer.parseInt(read(meta, "ZZ_APPID").trim());
        } catch (NumberFormatException e) {
            AppConfig.appId = 0;
        }
        AppConfig.channel = read(meta, "ZZ_CHANNEL");
        AppConfig.subChannel = read(meta, "ZZ_SUB_CHANNEL");
        AppConfig.gameId = read(meta, "ZZ_GAMEID");
        QqLogin.appId = read(meta, "ZZ_QQ_APPID");
        WechatLogin.appId = read(meta, "ZZ_WX_APPID");
        WechatLogin.appSecret = read(meta, "ZZ_WX_SECRET");
        // Sets the first screen width; AppInitializer keeps it current on later configuration
        // changes.
        AppConfig.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        setBaseUrl(read(meta, "ZZ_SERVER"));
    }

    // 所有地址都由 baseUrl 得出
    private static void setBaseUrl(String baseUrl) {
        // Only one trailing slash is removed: X/ gives X and X/api, while X// keeps X/. An empty
        // ZZ_SERVER makes every address start at /api.
        String base = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
        AppConfig.baseUrl = base;
        AppConfig.apiBaseUrl = base + "/api";
        // This and the other bare paths below carry no host.
        AppConfig.apiVersion = "/v1";
        AppConfig.svipPath = "/svip";
        AppConfig.contactPath = "/contact";
        AppConfig.communityUrl = base + "/api/community";
        AppConfig.communityBaseUrl = base + "/api/community";
        AppConfig.likePath = "/like";
        AppConfig.unlikePath = "/unlike";
        AppConfig.commentPath = "/comments";
        AppConfig.GIFT_GROUP_URL = base + "/api/gift/group/";
        AppConfig.SERVICE_URL_PREFIX = base + "/api/servers/";
        AppConfig.SERVICE_URL_SUFFIX = "/list";
        AppConfig.bindPhoneUrl = base + "/api/phone/bind";
        AppConfig.verifyPhoneUrl = base + "/api/phone/verify";
        AppConfig.setPasswordUrl = base + "/api/password/set";
        AppConfig.editPasswordUrl = base + "/api/password/edit";
        AppConfig.setPayPasswordUrl = base + "/api/password/pay";
        AppConfig.userInfoUrl = base + "/api/user/info";
        AppConfig.noticeListUrl = base + "/api/notices";
        AppConfig.moreGameListUrl = base + "/api/games";
        AppConfig.startGameUrl = base + "/api/page/games";
        AppConfig.cookieUrl = base + "/api/cookie";
        AppConfig.authUrlPrefix = base + "/api/page/auth?token=";
        AppConfig.darkPageUrl = base + "/api/page/dark";
        AppConfig.darkPageUrlAlt = base + "/api/page/dark-alt";
        AppConfig.darkPagePath = "/api/page/dark-path";
    }

    private static String read(Bundle meta, String key) {
        // meta.get returns the stored object, so integer meta-data comes back as its decimal
        // string.
        Object value = meta.get(key);
        return value == null ? "" : String.valueOf(value);
    }
}

/*
 * Stateless static helpers for text, phone numbers, sizes, the clipboard, URLs and joining a QQ
 * group. Most of them pass text through toText, so null ends up as an empty string instead of
 * being handed on.
 */
package com.ixvilia.widget;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import com.ixvilia.SdkManager;
import com.ixvilia.login.ResUtil;

import org.xutils.x;

// 文字相关的小工具
public class StringUtil {

    public static String getString(int resId) {
        return x.app().getString(resId);
    }

    public static String getString(Context context, String name) {
        return context.getString(ResUtil.getResId(name, "string", context));
    }

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    public static String toText(String text) {
        return text == null ? "" : text;
    }

    public static String valueOf(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    // 11 位大陆手机号
    public static boolean isPhoneNumber(String phone) {
        // Eleven digits: a 1, then a digit from 3 to 9, then nine more. Null gives false.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    // 13812345678 -> 138****5678
    public static String maskPhone(String phone) {
        // Under seven characters the first three and last four would overlap, so such input comes
        // back unmasked, and null comes back as "".
        if (phone == null || phone.length() < 7) {
            return toText(phone);
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 1.75 is 17.5,
        // plus 0.5 gives 18 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", toText(text)));
        SdkManager.getInstance().showToast("已复制：" + toText(text));
    }

    // 缩小字号直到文字放得下 width 像素
    public static void setTextFitWidth(TextView view, int width, String text) {
        view.setText(toText(text));
        float size = view.getTextSize();
        // Steps down 1 px at a time, measuring with the view's paint after each change. It stops
        // at 10 px even if the text is still wider than width.
        while (size > 10 && view.getPaint().measureText(toText(text)) > width) {
            size -= 1;
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    // 相对地址补上服务器地址
    public static String formatUrl(String url) {
        if (isEmpty(url) || url.startsWith("http://") || url.startsWith("https://")) {
            return toText(url);
        }
        // Adds a slash only when one is missing: "api/x" and "/api/x" both become baseUrl +
        // "/api/x". Null or empty input returns "".
        return AppConfig.baseUrl + (url.startsWith("/") ? "" : "/") + url;
    }

    public static String getUrlParam(String url, String key) {
        // Looks only after the first '?', splits on '&', and returns the Uri-decoded value of the
        // first pair whose name equals key. For example, "a?packageName=com.b&x=1" gives "com.b"
        // for packageName. No '?', no match, or a pair with nothing before '=' yields "".
        int start = url == null ? -1 : url.indexOf('?');
        if (start < 0) {
            return "";
        }
        for (String pair : url.substring(start + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key)) {
                return Uri.decode(pair.substring(eq + 1));
            }
        }
        return "";
    }

    // 非网页地址且带 packageName 参数：打开某个应用
    public static boolean isAppLaunchUrl(String url) {
        return url != null && !url.startsWith("http://") && !url.startsWith("https://")
                && !isEmpty(getUrlParam(url, "packageName"));
    }

    // 用 QQ 打开加群页；没有 QQ 时复制群号
    public static void joinQqGroup(Activity activity, String group) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "mqqapi://card/show_pslcard?src_type=internal&version=1&card_type=group&source=qrcode&uin=" + group));
        // If nothing on the device handles the mqqapi link, the group number is copied to the
        // clipboard and shown in a toast instead.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("text", toText(group)));
            SdkManager.getInstance().showToast("未安装QQ，群号已复制：" + toText(group));
        }
    }
}

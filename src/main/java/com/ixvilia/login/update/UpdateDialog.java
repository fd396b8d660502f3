/*
 * Checks the server for a newer build of the game and, when there is one, keeps the answer's JSON
 * in a static field that the dialog reads later. init clears enabled and version first. Its GET to
 * /api/version with app_id sets them only when the answer's version_code is above the installed
 * versionCode, so a failure leaves both cleared. canShow gates construction, because initWindow
 * reads version with no null check. The constructor calls show() itself. initWindow fills the text
 * and hides "later" for a forced update, and bindEvents wires the two buttons.
 */
package com.ixvilia.login.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixvilia.SdkManager;
import com.ixvilia.dialog.BaseDialog;
import com.ixvilia.http.HttpUtil;
import com.ixvilia.login.ResUtil;
import com.ixvilia.widget.AppConfig;
import com.ixvilia.widget.DialogLoader;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

/**
 * Update check: init asks the server for the game's current version; when it is newer than the
 * installed one, the dialog shows (from its constructor) before the login dialog. "Later" goes on to
 * login; a forced update has no "later".
 */
public class UpdateDialog extends BaseDialog {
    public static boolean enabled;
    private static JSONObject version;
    private final Activity activity;
    private final DialogLoader.DialogCallback callback;
    private TextView messageView;
    private Button laterButton, updateButton;

    public static void init(Context context) {
        // Reset before the request, so a result from an earlier check does not stay set while this
        // one is pending.
        enabled = false;
        version = null;
        // Stays 0 when the package lookup throws, so any answer with a version_code above 0 then
        // counts as newer.
        int installed = 0;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            // 取不到时按 0 处理
        }
        final int installedCode = installed;
        RequestParams params = new RequestParams(AppConfig.baseUrl + "/api/version");
        params.addQueryStringParameter("app_id", String.valueOf(AppConfig.appId));
        HttpUtil.request(HttpMethod.GET, SdkManager.getInstance().currentActivity, params, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject latest = new JSONObject(result);
                    // optInt gives 0 when version_code is absent, and 0 is never above an
                    // installed code of 0 or more, so such an answer shows nothing. Example:
                    // installed 12 and server 13 enables the dialog.
                    if (latest.optInt("version_code") > installedCode) {
                        version = latest;
                        enabled = true;
                    }
                } catch (JSONException e) {
                    enabled = false;
                }
            }

            @Override
            public void onFailure(String message, int code) {
            }
        });
    }

    /**
     * True only after a newer-version answer has arrived and while the activity can still host a
     * dialog. Callers check it before constructing, since initWindow dereferences version.
     */
    public static boolean canShow(Activity activity) {
        return version != null && activity != null && !activity.isFinishing();
    }

    // width/height: the caller's size, unused (the layout's own size is kept)
    public UpdateDialog(Activity activity, int width, int height, DialogLoader.DialogCallback callback) {
        super(activity);
        this.activity = activity;
        this.callback = callback;
        show();
    }

    @Override
    public int getLayoutId() {
        return ResUtil.getResId("zz_dialog_update", "layout", activity);
    }

    @Override
    public void initViews() {
        messageView = findViewById(ResUtil.getResId("zz_tv_update_msg", "id", activity));
        laterButton = findViewById(ResUtil.getResId("zz_btn_update_later", "id", activity));
        updateButton = findViewById(ResUtil.getResId("zz_btn_update_now", "id", activity));
    }

    @Override
    public void initWindow() {
        // With back key and outside touch disabled, the buttons are the only way out, and a forced
        // update leaves only "update".
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        messageView.setText(version.optString("version_name") + "\n" + version.optString("description"));
        laterButton.setVisibility(version.optBoolean("force") ? View.GONE : View.VISIBLE);
    }

    @Override
    public void bindEvents() {
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is not dismissed here, so the player comes back to it after the
                // download page.
                callback.onResult("update");
                try {
                    // If no app can handle the URL, startActivity throws and a toast is shown
                    // instead.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.optString("url"))));
                } catch (Exception e) {
                    SdkManager.getInstance().showToast("无法打开下载地址");
                }
            }
        });
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before reporting and opening the login dialog, so the two dialogs do
                // not stack.
                dismiss();
                callback.onResult("later");
                SdkManager.getInstance().showLoginDialog();
            }
        });
    }
}

/*
 * Fetches the platform notice for the current game with a GET request and opens the dialog only
 * when the answer holds non-empty content. The title and content from the response are kept in
 * fields, which initWindow later puts into the views, so the dialog is never shown before the
 * request succeeds. The content is rendered as HTML and the close button dismisses the dialog. A
 * failed request opens nothing, and anything the user sees then comes from HttpUtil itself.
 */
package com.ixvilia.dialog;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixvilia.SdkManager;
import com.ixvilia.http.HttpUtil;
import com.ixvilia.login.ResUtil;
import com.ixvilia.widget.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

/**
 * The platform notice: show() loads it from the server and shows its title and text.
 */
public class NoticeDialog extends BaseDialog {
    private final Activity activity;
    /**
     * Passed to setCancelable in initWindow, deciding whether Back closes the notice.
     */
    private final boolean cancelable;
    private String title, content;
    private TextView titleView, contentView;
    private Button closeButton;

    public NoticeDialog(Activity activity, boolean cancelable) {
        super(activity);
        this.activity = activity;
        this.cancelable = cancelable;
    }

    /**
     * Overridden so that calling show starts the request instead of opening the window; the window
     * opens later through super.show() in the success callback.
     */
    @Override
    public void show() {
        RequestParams params = new RequestParams(AppConfig.baseUrl + "/api/notice");
        params.addQueryStringParameter("game_id", AppConfig.gameId);
        HttpUtil.request(HttpMethod.GET, activity, params, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject notice = new JSONObject(result);
                    title = notice.optString("title");
                    content = notice.optString("content");
                } catch (JSONException e) {
                    // A body that is not JSON counts as no notice, and this also keeps content
                    // non-null for the isEmpty check below.
                    content = "";
                }
                if (content.isEmpty()) {
                    SdkManager.getInstance().showToast("暂无公告");
                } else if (!activity.isFinishing()) {
                    // The qualified super call is needed because a plain super inside the
                    // anonymous callback would refer to the callback's own superclass.
                    NoticeDialog.super.show();
                }
            }

            @Override
            public void onFailure(String message, int code) {
            }
        });
    }

    @Override
    public int getLayoutId() {
        return ResUtil.getResId("zz_dialog_notice", "layout", activity);
    }

    @Override
    public void initViews() {
        titleView = findViewById(ResUtil.getResId("zz_tv_notice_title", "id", activity));
        contentView = findViewById(ResUtil.getResId("zz_tv_notice_content", "id", activity));
        closeButton = findViewById(ResUtil.getResId("zz_btn_notice_close", "id", activity));
    }

    @Override
    public void initWindow() {
        setCancelable(cancelable);
        titleView.setText(title);
        // optString gives "" for a missing field, so both setText calls receive non-null text.
        contentView.setText(Html.fromHtml(content));
    }

    @Override
    public void bindEvents() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}

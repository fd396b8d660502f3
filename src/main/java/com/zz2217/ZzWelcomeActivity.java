/*
 * Shows AppConfig.noticeText rendered as HTML. The close button and the back key share one exit
 * path in onBackPressed.
 */
package com.zz2217;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.ixvilia.SdkManager;
import com.ixvilia.login.ResUtil;
import com.ixvilia.widget.AppConfig;

/**
 * The welcome notice (welcome type "2"): shows AppConfig.noticeText; closing it goes on to the
 * online check and login.
 */
public class ZzWelcomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getResId("zz_activity_welcome", "layout", this));
        TextView noticeView = findViewById(ResUtil.getResId("zz_tv_welcome", "id", this));
        noticeView.setText(Html.fromHtml(AppConfig.noticeText));
        findViewById(ResUtil.getResId("zz_btn_welcome", "id", this)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; finish closes the screen, then sessionReady is set,
        // and only after that is the online check started.
        finish();
        AppConfig.sessionReady = true;
        SdkManager.getInstance().startOnlineCheck();
    }
}

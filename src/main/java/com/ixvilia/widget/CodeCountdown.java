/*
 * Sends a POST to the SMS endpoint with phone and type in a JSON body and the token as a header,
 * disabling the given TextView meanwhile. On success a 60-second CountDownTimer writes the
 * remaining seconds into the view, then puts back its earlier text and re-enables it. On failure
 * the view is re-enabled at once. Each start call sends a new request and starts its own timer.
 */
package com.ixvilia.widget;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.ixvilia.http.HttpUtil;
import com.ixvilia.http.JsonParser;
import com.ixvilia.login.ResUtil;

import java.util.HashMap;
import java.util.Map;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

/**
 * Asks the server to send an SMS code of the given type to the phone, then counts 60 seconds down
 * on the TextView, which stays disabled until the end.
 */
public class CodeCountdown {
    private final Activity activity;
    private final TextView textView;
    private final String phone, token;
    private final int type;

    public CodeCountdown(Activity activity, TextView textView, String phone, int type) {
        // Without a token argument, ResUtil.getToken() supplies one when the object is
        // constructed.
        this(activity, textView, phone, type, ResUtil.getToken());
    }

    public CodeCountdown(Activity activity, TextView textView, String phone, int type, String token) {
        this.activity = activity;
        this.textView = textView;
        this.phone = phone;
        this.type = type;
        this.token = token;
    }

    public void start() {
        RequestParams params = new RequestParams(AppConfig.baseUrl + "/api/sms/send");
        Map<String, String> body = new HashMap<>();
        body.put("phone", phone);
        body.put("type", String.valueOf(type));
        params.addHeader("token", StringUtil.valueOf(token));
        params.setBodyContent(JsonParser.toJson(body));
        // Disabled before sending so the view can't fire a second request while one is pending.
        textView.setEnabled(false);
        HttpUtil.request(HttpMethod.POST, activity, params, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                // Captured when the reply arrives, before the first tick overwrites it, so
                // onFinish can restore it.
                final CharSequence text = textView.getText();
                new CountDownTimer(60000, 1000) {
                    @Override
                    public void onTick(long left) {
                        // Integer division truncates, so 59,400 ms left shows 59s.
                        textView.setText((left / 1000) + "s");
                    }

                    @Override
                    public void onFinish() {
                        textView.setText(text);
                        textView.setEnabled(true);
                    }
                }.start();
            }

            @Override
            public void onFailure(String message, int code) {
                textView.setEnabled(true);
            }
        });
    }
}

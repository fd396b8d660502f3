/*
 * Lets a user bind a phone number to the account described by userInfo, or skip binding. One
 * control requests a verification code through CodeCountdown, a button posts phone and code to
 * AppConfig.bindPhoneUrl, and a third control skips the step. A successful bind and a skip both
 * end in ResUtil.completeBind with the same callback and userInfo, followed by dismiss. checkInput
 * stores the validated number in the phone field, which CodeCountdown and bindPhone then read, so
 * validation has to run right before either.
 */
package com.ixvilia.login;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvilia.BaseCallBack;
import com.ixvilia.SdkManager;
import com.ixvilia.dialog.BaseDialog;
import com.ixvilia.http.HttpUtil;
import com.ixvilia.http.JsonParser;
import com.ixvilia.widget.AppConfig;
import com.ixvilia.widget.ClickListener;
import com.ixvilia.widget.CodeCountdown;
import com.ixvilia.widget.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

public class BindPhoneDialog extends BaseDialog {
    private EditText phoneInput, codeInput;
    private TextView sendCodeView, startGameView;
    private Button bindButton;
    private String phone, token;
    private Activity activity;
    private BaseCallBack callback;
    private JSONObject userInfo;

    public BindPhoneDialog(Activity activity, BaseCallBack callback, JSONObject userInfo) {
        super(activity);
        this.activity = activity;
        this.callback = callback;
        this.userInfo = userInfo;
        // If userInfo has no "token", token stays null. It is passed through StringUtil.valueOf
        // before being sent as a header.
        try {
            this.token = userInfo.getString("token");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * type 1 (requesting a code) checks only the phone number, and type 2 (binding) also requires
     * a non-empty code. Each failure shows a toast and returns false. phone is overwritten with
     * the current input even when that input fails validation.
     */
    private boolean checkInput(int type) {
        phone = phoneInput.getText().toString();
        if (!StringUtil.isPhoneNumber(phone)) {
            SdkManager.getInstance().showToast("请输入正确的手机号！");
            return false;

        }
        if (StringUtil.isEmpty(codeInput.getText().toString()) && type == 2) {
            SdkManager.getInstance().showToast("验证码不能为空");
            return false;
        }
        return true;
    }

    /**
     * The body is the JSON of a two-entry map holding phone and code. phone is the value saved by
     * the most recent checkInput call, so this method relies on being called straight after
     * checkInput(2). The token header goes through StringUtil.valueOf, so a missing token is still
     * converted before sending.
     */
    private void bindPhone() {
        RequestParams params = new RequestParams(AppConfig.bindPhoneUrl);
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("code", codeInput.getText().toString());
        params.addHeader("token", StringUtil.valueOf(token));
        params.setBodyContent(JsonParser.toJson(map));
        HttpUtil.request(HttpMethod.POST, activity, params, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                ResUtil.completeBind(callback, userInfo);
                dismiss();
            }

            // This callback does nothing, so after a failed request the dialog stays open and the
            // user can retry or skip.
            @Override
            public void onFailure(String message, int errorCode) {

            }
        });
    }

    @Override
    public void initWindow() {
        // The dialog cannot be cancelled. It closes only through a successful bind or the
        // start-game control, and both of those call completeBind.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void bindEvents() {
        sendCodeView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                if (checkInput(1)) {
                    // Each click builds a new CodeCountdown and hands it sendCodeView, the phone
                    // just validated by checkInput(1), and the token.
                    CodeCountdown countdown = new CodeCountdown(activity, sendCodeView, phone, 2, token);
                    countdown.start();
                }
            }
        });
        bindButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                if (checkInput(2)) {
                    bindPhone();
                }
            }
        });
        startGameView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                // Skipping calls completeBind with the same arguments as a successful bind, so the
                // login flow continues either way.
                ResUtil.completeBind(callback, userInfo);
                dismiss();
            }
        });
    }

    @Override
    public void initViews() {
        phoneInput = (EditText) findViewById(ResUtil.getResId("zz_et_phone", "id", activity));
        codeInput = (EditText) findViewById(ResUtil.getResId("zz_et_code", "id", activity));
        sendCodeView = (TextView) findViewById(ResUtil.getResId("zz_tv_get_code", "id", activity));
        startGameView = (TextView) findViewById(ResUtil.getResId("zz_tv_startgame", "id", activity));
        bindButton = (Button) findViewById(ResUtil.getResId("zz_btn_bind", "id", activity));
    }

    @Override
    public int getLayoutId() {
        return ResUtil.getResId("zz_dialog_bindphone", "layout", activity);
    }
}

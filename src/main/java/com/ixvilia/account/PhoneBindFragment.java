/*
 * Binds a phone number to the account in up to three steps, tracked in step. With no bound phone
 * the user types a number and code and binds it (step 1). With a bound phone the user first
 * verifies a code for that number (step 2), and the screen then switches to entering a new number
 * (step 3), which is bound the same way. The phone field is shared: initData fills it with the
 * bound number, checkPhone overwrites it from the edit box outside step 2, and sending a code,
 * verifying and binding all use it. updateStep redraws the views for the current step.
 */
package com.ixvilia.account;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvilia.BaseFragment;
import com.ixvilia.SdkManager;
import com.ixvilia.http.HttpUtil;
import com.ixvilia.http.JsonParser;
import com.ixvilia.login.ResUtil;
import com.ixvilia.widget.AppConfig;
import com.ixvilia.widget.ClickListener;
import com.ixvilia.widget.CodeCountdown;
import com.ixvilia.widget.DialogLoader;
import com.ixvilia.widget.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

public class PhoneBindFragment extends BaseFragment {
    private TextView phoneTextView;
    private TextView getCodeView;
    private EditText phoneEdit;
    private EditText codeEdit;
    private Button nextButton;
    private View phoneLayout;
    // 1 = bind a phone, 2 = verify the bound phone, 3 = bind the new phone
    private int step = 1;
    private String phone;

    /**
     * purpose 1 (send a code) checks only the number; purpose 2 (submit) also needs a non-empty
     * code. In step 2 the number box is hidden, so the stored bound number is checked instead.
     */
    private boolean checkPhone(int purpose) {
        if (step != 2) {
            phone = phoneEdit.getText().toString();
        }
        if (!StringUtil.isPhoneNumber(phone)) {
            SdkManager.getInstance().showToast("请输入正确的手机号！");
            return false;
        } else if (!StringUtil.isEmpty(codeEdit.getText().toString()) || purpose != 2) {
            return true;
        } else {
            SdkManager.getInstance().showToast("验证码不能为空");
            return false;
        }
    }

    /**
     * Used in steps 1 and 3. On success it refreshes the user info and leaves the screen.
     */
    private void submitPhone() {
        RequestParams params = new RequestParams(AppConfig.bindPhoneUrl);
        Map<String, String> body = new HashMap<>();
        body.put("phone", phone);
        body.put("code", codeEdit.getText().toString());
        params.setBodyContent(JsonParser.toJson(body));
        HttpUtil.request(HttpMethod.POST, getActivity(), params, new HttpUtil.HttpCallback() {
            @Override
            public void onFailure(String message, int code) {
            }

            @Override
            public void onSuccess(String result) {
                DialogLoader.refreshUserInfo(getActivity(), null);
                goBack();
            }
        });
    }

    /**
     * Step 2 hides the number input, shows the masked bound number and labels the button zz_next.
     * Steps 1 and 3 show the input and label the button zz_bind.
     */
    private void updateStep() {
        phoneLayout.setVisibility(step == 2 ? View.GONE : View.VISIBLE);
        phoneTextView.setVisibility(step == 2 ? View.VISIBLE : View.GONE);
        nextButton.setText(getResources().getString(ResUtil.getResId(step == 2 ? "zz_next" : "zz_bind", "string", getActivity())));
        // The new-phone hint is the default and is kept for steps 2 and 3; only step 1 swaps in
        // the plain hint. In step 2 the input is hidden anyway.
        String hintName = "zz_hint_phone_new";
        if (step == 1) {
            setTitle(StringUtil.getString(getActivity(), "zz_bind_phone"));
            hintName = "zz_hint_phone";
        } else {
            setTitle(StringUtil.getString(getActivity(), "zz_bind_phone_new"));
        }
        phoneEdit.setHint(getResources().getString(ResUtil.getResId(hintName, "string", getActivity())));
    }

    /**
     * Posts the bound number and code. On success it moves to step 3 and redraws, so the next
     * submit goes to submitPhone with a newly typed number.
     */
    private void verifyCode() {
        RequestParams params = new RequestParams(AppConfig.verifyPhoneUrl);
        Map<String, String> body = new HashMap<>();
        body.put("phone", phone);
        body.put("code", codeEdit.getText().toString());
        params.setBodyContent(JsonParser.toJson(body));
        HttpUtil.request(HttpMethod.POST, getActivity(), params, new HttpUtil.HttpCallback() {
            @Override
            public void onFailure(String message, int code) {
            }

            @Override
            public void onSuccess(String result) {
                step = 3;
                updateStep();
            }
        });
    }

    @Override
    protected void initViews(View parent) {
        phoneTextView = (TextView) parent.findViewById(ResUtil.getResId("zz_tv_phone", "id", getActivity()));
        getCodeView = (TextView) parent.findViewById(ResUtil.getResId("zz_tv_get_code", "id", getActivity()));
        phoneEdit = (EditText) parent.findViewById(ResUtil.getResId("zz_et_phone", "id", getActivity()));
        codeEdit = (EditText) parent.findViewById(ResUtil.getResId("zz_et_code", "id", getActivity()));
        nextButton = (Button) parent.findViewById(ResUtil.getResId("zz_btn_comfirm", "id", getActivity()));
        phoneLayout = parent.findViewById(ResUtil.getResId("zz_ll_phone", "id", getActivity()));
    }

    @Override
    protected void initData() {
        phone = ResUtil.getBindPhone();
        phoneTextView.setText(StringUtil.maskPhone(ResUtil.getBindPhone()));
        // A non-empty bound phone starts at verification (step 2); otherwise the flow starts at
        // binding (step 1).
        step = !StringUtil.isEmpty(phone) ? 2 : 1;
        updateStep();
    }

    @Override
    protected void bindListeners() {
        nextButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // Step 2 verifies the current number; steps 1 and 3 bind the number in the box.
                if (checkPhone(2)) {
                    if (step == 2) {
                        verifyCode();
                    } else {
                        submitPhone();
                    }
                }
            }
        });
        getCodeView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                if (checkPhone(1)) {
                    // checkPhone has just set phone (in steps 1 and 3, from the box), so the code
                    // goes to the number that was validated.
                    new CodeCountdown(getActivity(), getCodeView, phone, 2).start();
                }
            }
        });
    }

    @Override
    protected void onReady() {
    }

    @Override
    protected int getLayoutId() {
        return ResUtil.getResId("zz_phone_fragment", "layout", getActivity());
    }
}

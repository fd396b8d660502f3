/*
 * Lets the user change either the login password or the pay password after confirming a code sent
 * to the bound phone. The "type" argument picks the path: 1 means the login password and any other
 * value means the pay password. onReady reads that argument and sets the labels and input rules to
 * match. submit depends on the views found in initViews and on the type set in onReady. It
 * validates the form, posts it to the URL for the chosen type and, on success, either updates the
 * stored login credentials or refreshes the user info.
 */
package com.ixvilia.account;

import android.text.InputFilter;
import android.text.InputType;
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

public class PasswordEditFragment extends BaseFragment {
    private EditText codeEdit;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    private Button confirmButton;
    private TextView getCodeView;
    private TextView phoneView;
    // 1 = login password, otherwise pay password
    private int type;

    /**
     * Shows the account dialog with the given title and message; any result from the dialog leaves
     * this screen through goBack.
     */
    private void showResult(String title, String message) {
        DialogLoader.showAccountDialog(getActivity(), title, message, new DialogLoader.DialogCallback() {
            @Override
            public void onResult(String result) {
                goBack();
            }
        });
    }

    /**
     * Checks run in this order: code, then password, then confirmation. The first check that fails
     * shows a toast and returns before any request is built.
     */
    private void submit() {
        if (StringUtil.isEmpty(codeEdit.getText().toString())) {
            SdkManager.getInstance().showToast("请输入验证码");
            return;
        }
        if (StringUtil.isEmpty(passwordEdit.getText().toString())) {
            SdkManager.getInstance().showToast(type == 1 ? "密码不能为空" : "支付密码不能为空");
            return;
        }
        // An empty confirmation and a mismatch give the same toast. The comparison is exact with
        // no trim, so "abc " and "abc" count as different.
        if (StringUtil.isEmpty(confirmPasswordEdit.getText().toString())
                || !passwordEdit.getText().toString().equals(confirmPasswordEdit.getText().toString())) {
            SdkManager.getInstance().showToast("两次密码输入不一致");
            return;
        }
        // Both password types send the same JSON body (password, bound phone, code); only the URL
        // changes with type.
        RequestParams params = new RequestParams(type == 1 ? AppConfig.editPasswordUrl : AppConfig.setPayPasswordUrl);
        Map<String, String> body = new HashMap<>();
        body.put("password", passwordEdit.getText().toString());
        body.put("phone", ResUtil.getBindPhone());
        body.put("code", codeEdit.getText().toString());
        params.setBodyContent(JsonParser.toJson(body));
        HttpUtil.request(HttpMethod.POST, getActivity(), params, new HttpUtil.HttpCallback() {
            @Override
            public void onFailure(String message, int code) {
            }

            @Override
            public void onSuccess(String result) {
                SdkManager.getInstance().showToast("修改成功");
                if (type == 1) {
                    // The account info string holds the account name and password joined by the
                    // separator, and index 0 of the split is the name. With separator S,
                    // "alice"+S+"old" is saved as "alice"+S+"new", so the name part stays the
                    // same.
                    ResUtil.saveAccount(ResUtil.getAccountInfo().split(AppConfig.accountSeparator)[0], passwordEdit.getText().toString());
                    ResUtil.saveAccountInfo(ResUtil.getAccountInfo().split(AppConfig.accountSeparator)[0] + AppConfig.accountSeparator + passwordEdit.getText().toString());
                    // The dialog shows the account name as its title and the new password as its
                    // message; closing it goes back.
                    showResult(ResUtil.getAccountInfo().split(AppConfig.accountSeparator)[0], passwordEdit.getText().toString());
                } else {
                    // The pay password path shows no dialog; it refreshes the user info and
                    // returns at once.
                    DialogLoader.refreshUserInfo(getActivity(), null);
                    goBack();
                }
            }
        });
    }

    @Override
    protected void initViews(View parent) {
        codeEdit = (EditText) parent.findViewById(ResUtil.getResId("zz_et_code", "id", getActivity()));
        passwordEdit = (EditText) parent.findViewById(ResUtil.getResId("zz_et_pwd", "id", getActivity()));
        confirmPasswordEdit = (EditText) parent.findViewById(ResUtil.getResId("zz_et_pwd_again", "id", getActivity()));
        confirmButton = (Button) parent.findViewById(ResUtil.getResId("zz_btn_comfirm", "id", getActivity()));
        getCodeView = (TextView) parent.findViewById(ResUtil.getResId("zz_tv_get_code", "id", getActivity()));
        phoneView = (TextView) parent.findViewById(ResUtil.getResId("zz_tv_phone", "id", getActivity()));
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void bindListeners() {
        getCodeView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // The countdown sends the code to the stored bound phone, not to any typed number;
                // this screen has no phone input.
                new CodeCountdown(getActivity(), getCodeView, ResUtil.getBindPhone(), 4).start();
            }
        });
        confirmButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                submit();
            }
        });
    }

    @Override
    protected void onReady() {
        // Bundle.getInt returns 0 when "type" is missing, so a missing argument takes the pay
        // password path. getArguments must not be null.
        type = getArguments().getInt("type");
        if (type == 1) {
            setTitle(StringUtil.getString(getActivity(), "zz_edit_pwd"));
            passwordEdit.setHint(getResources().getString(ResUtil.getResId("zz_hint_pwd", "string", getActivity())));
            confirmPasswordEdit.setHint(getResources().getString(ResUtil.getResId("zz_hint_pwd_again", "string", getActivity())));
            confirmButton.setText(getResources().getString(ResUtil.getResId("zz_comfirm_edit", "string", getActivity())));
        } else {
            setTitle(StringUtil.getString(getActivity(), "zz_set_pay_pwd"));
            passwordEdit.setHint(getResources().getString(ResUtil.getResId("zz_pay_pwd_hint", "string", getActivity())));
            confirmPasswordEdit.setHint(getResources().getString(ResUtil.getResId("zz_pay_pwd_hint_again", "string", getActivity())));
            // The pay password path limits both fields to numeric password entry of at most 6
            // characters. The login path keeps whatever input type the layout sets.
            passwordEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            passwordEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            confirmPasswordEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            confirmButton.setText(getResources().getString(ResUtil.getResId("zz_comfirm", "string", getActivity())));
        }
        phoneView.setText(StringUtil.maskPhone(ResUtil.getBindPhone()));
    }

    @Override
    protected int getLayoutId() {
        return ResUtil.getResId("zz_editpwd_fragment", "layout", getActivity());
    }
}

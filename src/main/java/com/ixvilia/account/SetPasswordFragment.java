/*
 * Sets a password for the current account. Both fields have a text watcher that strips some
 * characters as they are typed. On confirm, validateInput checks the trimmed values, and
 * submitPassword posts the trimmed password. On success it saves the account name and new
 * password, refreshes the user info and shows them in a dialog that leads back.
 */
package com.ixvilia.account;

import android.text.Editable;
import android.text.TextWatcher;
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
import com.ixvilia.widget.DialogLoader;
import com.ixvilia.widget.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

public class SetPasswordFragment extends BaseFragment {
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    private Button confirmButton;
    private TextView accountView;

    /**
     * Deletes from the Editable in place any char whose UTF-16 value lies between 19968 and 40959
     * inclusive. Because it is called from afterTextChanged, each deletion fires the watcher again
     * on the changed text.
     */
    private void removeChineseChars(Editable editable) {
        if (editable.length() > 0) {
            for (int i = 0; i < editable.length(); i++) {
                char c = editable.charAt(i);
                if (c >= 19968 && c <= 40959) {
                    editable.delete(i, i + 1);
                }
            }
        }
    }

    private void showResult(String title, String message) {
        DialogLoader.showAccountDialog(getActivity(), title, message, new DialogLoader.DialogCallback() {
            @Override
            public void onResult(String result) {
                goBack();
            }
        });
    }

    private void submitPassword() {
        // Trimmed as validateInput compared it; the same value is sent and then saved.
        final String password = passwordEdit.getText().toString().trim();
        RequestParams params = new RequestParams(AppConfig.setPasswordUrl);
        Map<String, String> body = new HashMap<>();
        body.put("password", password);
        params.setBodyContent(JsonParser.toJson(body));
        HttpUtil.request(HttpMethod.POST, getActivity(), params, new HttpUtil.HttpCallback() {
            @Override
            public void onFailure(String message, int code) {
            }

            @Override
            public void onSuccess(String result) {
                SdkManager.getInstance().showToast("设置密码成功");
                DialogLoader.refreshUserInfo(getActivity(), null);
                // The stored account info is the name and password joined by the separator, and
                // index 0 is the name. With separator S, "bob"+S+"x" becomes "bob"+S+password, and
                // the dialog title shows "bob".
                ResUtil.saveAccount(ResUtil.getAccountInfo().split(AppConfig.accountSeparator)[0], password);
                ResUtil.saveAccountInfo(ResUtil.getAccountInfo().split(AppConfig.accountSeparator)[0] + AppConfig.accountSeparator + password);
                showResult(ResUtil.getAccountInfo().split(AppConfig.accountSeparator)[0], password);
            }
        });
    }

    /**
     * Both values are trimmed before the checks, so "abc " and "abc" pass. Blank or space-only
     * input counts as empty. The first check that fails shows a toast and returns false.
     */
    private boolean validateInput() {
        String pwd = passwordEdit.getText().toString().trim();
        String confirmPwd = confirmPasswordEdit.getText().toString().trim();
        if (StringUtil.isEmpty(pwd)) {
            SdkManager.getInstance().showToast("密码不能为空");
            return false;
        } else if (StringUtil.isEmpty(confirmPwd)) {
            SdkManager.getInstance().showToast("确认密码不能为空");
            return false;
        } else if (!pwd.equals(confirmPwd)) {
            SdkManager.getInstance().showToast("密码输入不一致");
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void initViews(View parent) {
        passwordEdit = (EditText) parent.findViewById(ResUtil.getResId("zz_et_pwd", "id", getActivity()));
        confirmPasswordEdit = (EditText) parent.findViewById(ResUtil.getResId("zz_et_pwd_again", "id", getActivity()));
        confirmButton = (Button) parent.findViewById(ResUtil.getResId("zz_btn_comfirm", "id", getActivity()));
        accountView = (TextView) parent.findViewById(ResUtil.getResId("zz_tv_account", "id", getActivity()));
    }

    @Override
    protected void initData() {
        setTitle(StringUtil.getString(getActivity(), "zz_setting_szmm"));
    }

    @Override
    protected void bindListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateInput()) {
                    submitPassword();
                }
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both fields use the same filter, so the values compared later have had the same
                // characters removed.
                removeChineseChars(s);
            }
        });
        confirmPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                removeChineseChars(s);
            }
        });
    }

    @Override
    protected void onReady() {
        // Shows the login name of AppConfig.currentUser, which must be set before this screen
        // opens.
        accountView.setText(AppConfig.currentUser.getLoginName());
    }

    @Override
    protected int getLayoutId() {
        return ResUtil.getResId("zz_setpwd_fragment", "layout", getActivity());
    }
}

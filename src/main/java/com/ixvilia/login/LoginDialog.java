/*
 * Shows the account login form and sends the entered account and password to the login endpoint as
 * a JSON body. Saved accounts come from the "accounts" preference, a JSON object from account to
 * password that ResUtil.saveAccount writes. The dialog copies its keys into accounts, fills the
 * first one, and lets the drop-down fill or delete entries. A successful login stores the pair,
 * dismisses the dialog and passes the server's answer to SdkManager; a failure goes to
 * SdkManager.onLoginFailed.
 */
package com.ixvilia.login;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListPopupWindow;

import com.ixvilia.SdkManager;
import com.ixvilia.dialog.BaseDialog;
import com.ixvilia.http.HttpUtil;
import com.ixvilia.http.JsonParser;
import com.ixvilia.widget.AppConfig;
import com.ixvilia.widget.StringUtil;
import com.se7en.utils.SystemUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

/**
 * Login with account and password; the drop-down lists the saved accounts (ResUtil.saveAccount),
 * the QQ button shows when QqLogin.appId is set. The layout follows AppConfig.landscape. Closing it
 * is SdkManager.onCancelLogin.
 */
public class LoginDialog extends BaseDialog {
    /**
     * Set in the constructor, so it refers to the most recently created dialog; QqLogin dismisses
     * it after a QQ login.
     */
    public static LoginDialog current;
    private Activity activity;
    private EditText accountInput, passwordInput;
    private View moreView, closeView, qqButton;
    private Button loginButton;
    /**
     * Account-to-password object read from preferences in initWindow; deletions in the drop-down
     * edit it and write it back.
     */
    private JSONObject saved;
    /**
     * Keys of saved in their stored order; indexes here match the drop-down rows, which the delete
     * and click handlers rely on.
     */
    private List<String> accounts = new ArrayList<>();

    public LoginDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        current = this;
    }

    @Override
    public int getLayoutId() {
        return ResUtil.getResId(AppConfig.landscape ? "zz_dialog_login_land" : "zz_dialog_login", "layout", activity);
    }

    @Override
    public void initViews() {
        accountInput = findViewById(ResUtil.getResId("zz_et_account", "id", activity));
        passwordInput = findViewById(ResUtil.getResId("zz_et_password", "id", activity));
        moreView = findViewById(ResUtil.getResId("zz_img_account_more", "id", activity));
        closeView = findViewById(ResUtil.getResId("zz_img_close", "id", activity));
        loginButton = findViewById(ResUtil.getResId("zz_btn_login", "id", activity));
        qqButton = findViewById(ResUtil.getResId("zz_btn_qq_login", "id", activity));
    }

    @Override
    public void initWindow() {
        // Neither Back nor a tap outside closes the form; leaving without logging in goes through
        // the close icon and onCancelLogin.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        qqButton.setVisibility(StringUtil.isEmpty(QqLogin.appId) ? View.GONE : View.VISIBLE);
        // A missing preference reads as "{}" and unreadable JSON falls back to an empty object, so
        // saved is never null afterwards.
        try {
            saved = new JSONObject(SystemUtil.getSharedString("accounts", "{}"));
        } catch (JSONException e) {
            saved = new JSONObject();
        }
        for (Iterator<String> it = saved.keys(); it.hasNext(); ) {
            accounts.add(it.next());
        }
        moreView.setVisibility(accounts.isEmpty() ? View.GONE : View.VISIBLE);
        // The first stored key is filled in, and saveAccount writes the newest login first.
        if (!accounts.isEmpty()) {
            fill(accounts.get(0));
        }
    }

    private void fill(String account) {
        accountInput.setText(account);
        // optString gives "" for an account with no stored password.
        passwordInput.setText(saved.optString(account));
    }

    @Override
    public void bindEvents() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        qqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 asks QqLogin for a plain QQ login rather than a bind; the result goes to
                // SdkManager's loginListener.
                QqLogin.authorize(activity, 1, SdkManager.getInstance().loginListener);
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkManager.getInstance().onCancelLogin();
            }
        });
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAccounts();
            }
        });
    }

    private void showAccounts() {
        final ListPopupWindow popup = new ListPopupWindow(activity);
        final PopWindowAdapter adapter = new PopWindowAdapter(activity, accounts);
        adapter.setShowClear(true);
        adapter.setListener(new PopWindowAdapter.OnDeleteListener() {
            @Override
            public void onDelete(String username, int position) {
                // Removes the entry from both the stored object and the list so the preference and
                // the drop-down stay in step; the index is the tapped row's.
                saved.remove(username);
                SystemUtil.setSharedString("accounts", saved.toString());
                accounts.remove(position);
                adapter.setItems(accounts);
                // With no accounts left, the popup closes and the drop-down arrow is hidden.
                if (accounts.isEmpty()) {
                    popup.dismiss();
                    moreView.setVisibility(View.GONE);
                }
            }
        });
        popup.setAdapter(adapter);
        popup.setAnchorView(accountInput);
        popup.setModal(true);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Popup positions equal indexes in accounts, so the chosen row's account and
                // password are filled in.
                fill(accounts.get(position));
                popup.dismiss();
            }
        });
        popup.show();
    }

    private void login() {
        // Surrounding spaces are trimmed, so a password made only of spaces counts as empty.
        final String account = accountInput.getText().toString().trim();
        final String password = passwordInput.getText().toString().trim();
        if (StringUtil.isEmpty(account)) {
            SdkManager.getInstance().showToast("请输入账号");
            return;
        }
        if (StringUtil.isEmpty(password)) {
            SdkManager.getInstance().showToast("请输入密码");
            return;
        }
        RequestParams params = new RequestParams(AppConfig.baseUrl + "/api/login");
        Map<String, String> body = new HashMap<>();
        body.put("login_name", account);
        body.put("password", password);
        // Because a body is present, HttpUtil sets the JSON content type on this request.
        params.setBodyContent(JsonParser.toJson(body));
        HttpUtil.request(HttpMethod.POST, activity, params, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                // saveAccount moves this account to the front of the saved list; account_info
                // keeps the pair joined by AppConfig.accountSeparator for getAccountInfo.
                ResUtil.saveAccount(account, password);
                ResUtil.saveAccountInfo(account + AppConfig.accountSeparator + password);
                dismiss();
                SdkManager.getInstance().onLoginSuccess(result);
            }

            @Override
            public void onFailure(String message, int code) {
                // HttpUtil has already shown the message as a toast before this is called.
                SdkManager.getInstance().onLoginFailed(message);
            }
        });
    }
}

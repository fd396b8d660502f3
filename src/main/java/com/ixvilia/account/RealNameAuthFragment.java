/*
 * Shows a real-name form of name and ID number. Submitting passes both texts to RealNameVerifier.
 * On success the screen caches the current auth state, refreshes the user info and goes back. When
 * onReady finds a stored name and ID and SetUpInfo reports real-name auth, it shows that data
 * instead and hides the submit button.
 */
package com.ixvilia.account;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.se7en.utils.SystemUtil;
import com.ixvilia.BaseFragment;
import com.ixvilia.SdkManager;
import com.ixvilia.bean.set.SetUpInfo;
import com.ixvilia.login.ResUtil;
import com.ixvilia.widget.AppConfig;
import com.ixvilia.widget.DialogLoader;
import com.ixvilia.widget.RealNameVerifier;
import com.ixvilia.widget.SdkVersion;
import com.ixvilia.widget.StringUtil;

public class RealNameAuthFragment extends BaseFragment {
    private EditText nameEdit;
    private EditText idCardEdit;
    private Button submitButton;
    private View tipsView;

    @Override
    protected void initViews(View parent) {
        nameEdit = (EditText) parent.findViewById(ResUtil.getResId("zz_et_auth_name", "id", getActivity()));
        idCardEdit = (EditText) parent.findViewById(ResUtil.getResId("zz_et_auth_id", "id", getActivity()));
        submitButton = (Button) parent.findViewById(ResUtil.getResId("zz_btn_auth_yes", "id", getActivity()));
        tipsView = parent.findViewById(ResUtil.getResId("zz_tv_auth_tips", "id", getActivity()));
    }

    @Override
    protected void initData() {
        setTitle(StringUtil.getString(getActivity(), "zz_setting_smrz"));
    }

    @Override
    protected void bindListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No checks are done here; both fields are passed exactly as typed, untrimmed.
                RealNameVerifier.verify(getActivity(), nameEdit.getText().toString(), idCardEdit.getText().toString(),
                        new RealNameVerifier.VerifyCallback() {
                            @Override
                            public void onSuccess() {
                                // Caches the value of SdkManager's authState field under
                                // authStateKey before refreshing and returning.
                                DialogLoader.cacheValue(AppConfig.authStateKey, SdkManager.getInstance().authState);
                                DialogLoader.refreshUserInfo(getActivity(), null);
                                goBack();
                            }
                        });
            }
        });
    }

    @Override
    protected void onReady() {
        // Already verified: show the stored data read-only
        if (!StringUtil.isEmpty(SystemUtil.getSharedString(AppConfig.realNameKey))
                && !StringUtil.isEmpty(SystemUtil.getSharedString(AppConfig.idCardKey))
                && SetUpInfo.getInstance().isIs_realname_auth()) {
            // All three conditions must hold. If either stored string is empty or the auth flag is
            // false, the form stays editable.
            nameEdit.setText(SystemUtil.getSharedString(AppConfig.realNameKey));
            idCardEdit.setText(SystemUtil.getSharedString(AppConfig.idCardKey));
            submitButton.setVisibility(View.GONE);
            // Turning off focus keeps the filled fields from being edited while they stay visible.
            nameEdit.setFocusable(false);
            idCardEdit.setFocusable(false);
            // The tips view is only changed in the verified case; otherwise it keeps the
            // visibility set by its layout.
            if (AppConfig.sdkVersion >= SdkVersion.tipsHiddenVersion) {
                tipsView.setVisibility(View.GONE);
            } else {
                tipsView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return ResUtil.getResId("zz_auth_fragment", "layout", getActivity());
    }
}

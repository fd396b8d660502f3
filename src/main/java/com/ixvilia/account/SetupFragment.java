/*
 * Shows the account settings screen, where each row opens a child fragment, toggles the stored
 * auto-login flag or starts an account switch. onReady fills the labels through refreshUserInfo,
 * right away when SetUpInfo.isExitSetUp is true and otherwise once DialogLoader.loadSetUpInfo
 * reports it has loaded. refreshUserInfo copies the shared SetUpInfo singleton into the setUpInfo
 * field, the labels and the home or side-menu avatar. The password row reads that field to choose
 * between setting and changing a password. The child fragments are created once in initData and
 * reused on every tap, and a row that passes arguments replaces them before each start.
 */
package com.ixvilia.account;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvilia.BaseFragment;
import com.ixvilia.SdkManager;
import com.ixvilia.vip.VipFragment;
import com.ixvilia.bean.Tips;
import com.ixvilia.bean.set.SetUpInfo;
import com.ixvilia.home.LeftMenuDialog;
import com.ixvilia.home.HomeFragment;
import com.ixvilia.login.ResUtil;
import com.ixvilia.pay.CoinRechargeFragment;
import com.ixvilia.widget.AppConfig;
import com.ixvilia.widget.ClickListener;
import com.ixvilia.widget.DialogLoader;
import com.ixvilia.widget.OnLoadListener;
import com.ixvilia.widget.StringUtil;

public class SetupFragment extends BaseFragment {
    /**
     * Static handle to the latest screen, set in initData; refreshUserInfo is public, so it can be
     * reached through this field.
     */
    public static SetupFragment instance;
    /**
     * Null until refreshUserInfo first runs; after that it holds the object SetUpInfo.getInstance
     * returned on the latest refresh.
     */
    private SetUpInfo setUpInfo;
    private View vipRow, realNameRow, passwordRow,  bindPhoneRow, nicknameRow, coinRow, payPasswordRow;
    private TextView nameText, coinText, realNameText, passwordText, vipText, phoneText, switchAccountText, payPasswordText, settingText;
    private ImageView autoLoginSwitch;
    /**
     * Child screens opened by the rows; they are built once in initData, so every tap on a row
     * starts the same instance.
     */
    private UserInfoFragment userInfoFragment;
    private RealNameAuthFragment realNameFragment;
    private PhoneBindFragment bindPhoneFragment;
    private SetPasswordFragment  passwordSetFragment;
    private PasswordEditFragment  passwordChangeFragment;
    private VipFragment vipFragment;
    private CoinRechargeFragment coinRechargeFragment;

    @Override
    protected int getLayoutId() {
        // The layout is resolved by name at run time through ResUtil, as every view and resource
        // in this class is, rather than through generated R constants.
        return ResUtil.getResId("zz_setup_fragment", "layout", getActivity());
    }

    @Override
    protected void initViews(View view) {

        // Rows are the tappable containers wired in bindListeners; the text views after them are
        // the labels refreshUserInfo writes.
        nicknameRow = view.findViewById(ResUtil.getResId("zz_ll_user_nichen", "id", getActivity()));
        coinRow = view.findViewById(ResUtil.getResId("zz_ll_coin", "id", getActivity()));
        vipRow = view.findViewById(ResUtil.getResId("zz_ll_zs_vip", "id", getActivity()));
        bindPhoneRow = view.findViewById(ResUtil.getResId("zz_ll_bdsj", "id", getActivity()));
        realNameRow = view.findViewById(ResUtil.getResId("zz_ll_smrz", "id", getActivity()));
        passwordRow = view.findViewById(ResUtil.getResId("zz_ll_szmm", "id", getActivity()));

        nameText = view.findViewById(ResUtil.getResId("zz_tv_name", "id", getActivity()));
        coinText = view.findViewById(ResUtil.getResId("zz_tv_coin", "id", getActivity()));
        phoneText = view.findViewById(ResUtil.getResId("zz_tv_bdsj", "id", getActivity()));
        realNameText = view.findViewById(ResUtil.getResId("zz_tv_smrz", "id", getActivity()));
        passwordText = view.findViewById(ResUtil.getResId("zz_tv_szmm", "id", getActivity()));
        vipText = view.findViewById(ResUtil.getResId("zz_tv_zs_vip", "id", getActivity()));
        // This ImageView is both the auto-login display, showing an open or closed switch image,
        // and its tap target.
        autoLoginSwitch = view.findViewById(ResUtil.getResId("zz_img_zddl", "id", getActivity()));
        payPasswordRow = view.findViewById(ResUtil.getResId("zz_ll_szmm_pay", "id", getActivity()));
        settingText = view.findViewById(ResUtil.getResId("zz_tv_setting_l", "id", getActivity()));
        payPasswordText = view.findViewById(ResUtil.getResId("zz_tv_szmm_pay", "id", getActivity()));
    }

    @Override
    protected void initData() {
        instance = this;
        userInfoFragment = new UserInfoFragment();
        passwordSetFragment = new SetPasswordFragment();
        realNameFragment = new RealNameAuthFragment();
        bindPhoneFragment = new PhoneBindFragment();
        vipFragment = new VipFragment();
        passwordChangeFragment = new PasswordEditFragment();
        coinRechargeFragment = new CoinRechargeFragment();
        if (AppConfig.landscape) {
            getBackView().setVisibility(View.GONE);
        } else {
            getBackView().setVisibility(View.VISIBLE);
        }
        setTitle(StringUtil.getString(getActivity(), "zz_setting"));
       // The returned view is the control the account-switch listener attaches to in bindListeners;
       // the field stays null until this call.
       switchAccountText = setRightText(StringUtil.getString(getActivity(), "zz_switch"));
    }

    @Override
    protected void bindListeners() {
        nicknameRow.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                startFragment(userInfoFragment);
            }
        });
        coinRow.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                // The recharge fragment is shared, so its arguments are replaced on every tap with
                // payment 3 and the V币 title.
                Bundle bundle = new Bundle();
                bundle.putInt("payment", 3);
                bundle.putString("title", "V币充值");
                coinRechargeFragment.setArguments(bundle);
                startFragment(coinRechargeFragment);
            }
        });
        passwordRow.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                // setUpInfo is assigned only in refreshUserInfo, so the tap does nothing until the
                // settings load has finished. Changing an existing password needs a bound
                // phone; setting a first password does not.
                if (setUpInfo == null) return;
                if (setUpInfo.isIs_set_password()) {
                    if (StringUtil.isEmpty(ResUtil.getBindPhone())) {
                        SdkManager.getInstance().showToast("请先绑定手机号");
                        return;
                    }
                    // Type 1 is the mode this row opens PasswordEditFragment in; the pay-password
                    // row starts the same instance with type 2.
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 1);
                    passwordChangeFragment.setArguments(bundle);
                    startFragment(passwordChangeFragment);
                } else {
                    startFragment(passwordSetFragment);
                }
            }
        });
        realNameRow.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                startFragment(realNameFragment);
            }
        });
        switchAccountText.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                // Marks the switch in the shared AppConfig before asking SdkManager to switch, so
                // the flag is already true while the switch runs.
                AppConfig.switchingAccount = true;
                SdkManager.getInstance().switchAccount();
            }
        });
        bindPhoneRow.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                startFragment(bindPhoneFragment);
            }
        });
        vipRow.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                startFragment(vipFragment);
            }
        });
        autoLoginSwitch.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                // Flips the stored flag: the current value from ResUtil decides both the new image
                // and the value written back, e.g. on gives the close image and false. The initial
                // false is overwritten in both branches.
                boolean autoLogin = false;
                if (ResUtil.isAutoLogin()) {
                    autoLoginSwitch.setImageResource(ResUtil.getResId("zz_switch_close", "mipmap", getActivity()));
                    autoLogin = false;
                } else {
                    autoLoginSwitch.setImageResource(ResUtil.getResId("zz_switch_open", "mipmap", getActivity()));
                    autoLogin = true;
                }
                ResUtil.setAutoLogin(autoLogin);
            }
        });
        payPasswordRow.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                // Unlike the password row, this one does not wait for loaded settings; it only
                // needs a bound phone and always opens the edit screen with type 2.
                if (StringUtil.isEmpty(ResUtil.getBindPhone())) {
                    SdkManager.getInstance().showToast("请先绑定手机号");
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putInt("type", 2);
                passwordChangeFragment.setArguments(bundle);
                startFragment(passwordChangeFragment);
            }
        });
    }

    @Override
    protected void onReady() {
        // When isExitSetUp is true the cached settings are shown at once; otherwise loadSetUpInfo
        // runs first and refreshUserInfo waits for its onLoaded callback.
        if (SetUpInfo.isExitSetUp()) {
            refreshUserInfo();
        } else {
            DialogLoader.loadSetUpInfo(getActivity(), new OnLoadListener() {
                @Override
                public void onLoaded() {
                    refreshUserInfo();
                }
            });
        }
    }

    public void refreshUserInfo() {
        // All steps share one try block whose catch does nothing, so an exception at any step
        // leaves the labels written before it updated and the later ones unchanged.
        try {
            String imageName = "";
            // The switch image follows the stored auto-login flag, the same one the switch
            // listener flips.
            if (ResUtil.isAutoLogin()) {
                imageName = "zz_switch_open";
            } else {
                imageName = "zz_switch_close";
            }
            autoLoginSwitch.setImageResource(ResUtil.getResId(imageName, "mipmap", getActivity()));
            setUpInfo = SetUpInfo.getInstance();
            // The coin value is followed by V币, e.g. 120 shows as 120V币.
            coinText.setText(setUpInfo.getCoin() + "V币");
            // An empty login phone shows the zz_setting_5vb string; otherwise the phone is saved
            // through ResUtil, whose getBindPhone the password rows check, and shown masked.
            if (StringUtil.isEmpty(setUpInfo.getLogin_phone())) {
                phoneText.setText(getResources().getString(ResUtil.getResId("zz_setting_5vb", "string", getActivity())));
            } else {
                ResUtil.saveBindPhone(setUpInfo.getLogin_phone());
                phoneText.setText(StringUtil.maskPhone(setUpInfo.getLogin_phone()));
            }
            // E.g. level 3 shows VIP3. Real-name shows 已认证 or the same zz_setting_5vb string as an
            // unbound phone, and both password labels show zz_set or zz_not_set.
            vipText.setText("VIP" + setUpInfo.getVip_level());
            realNameText.setText(setUpInfo.isIs_realname_auth() ? "已认证" : getResources().getString(ResUtil.getResId("zz_setting_5vb", "string", getActivity())));
            passwordText.setText(setUpInfo.isIs_set_password() ? getResources().getString(ResUtil.getResId("zz_set", "string", getActivity())) : getResources().getString(ResUtil.getResId("zz_not_set","string", getActivity())));
            payPasswordText.setText(setUpInfo.isIs_set_pay_password() ? getResources().getString(ResUtil.getResId("zz_set", "string", getActivity())) : getResources().getString(ResUtil.getResId("zz_not_set", "string", getActivity())));
            // Only the user centre of the current orientation gets the new avatar. Its static
            // instance must already be set, or the rest of this method is skipped.
            if (AppConfig.landscape) {
                LeftMenuDialog.instance.updateUserInfo(setUpInfo.getFace());
            } else {
                HomeFragment.instance.showUserInfo(setUpInfo.getFace());
            }
            // Falls back to the login name when the nickname is empty.
            nameText.setText(StringUtil.isEmpty(setUpInfo.getNick_name()) ?  setUpInfo.getLogin_name(): setUpInfo.getNick_name());
            Drawable drawable = getResources().getDrawable(ResUtil.getResId("zz_tips", "drawable", getActivity()));
            //必须设置图片的大小，否则不显示图片
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            // The tips icon goes on the right of the settings label, 5 px from the text, only
            // while Tips.isVipTip is true; the else branch clears it so that a later refresh
            // removes an icon added earlier.
            if (Tips.getInstance().isVipTip()) {
                settingText.setCompoundDrawables(null, null, drawable, null);
                settingText.setCompoundDrawablePadding(5);
            } else {
                settingText.setCompoundDrawables(null, null, null, null);
            }
        } catch (Exception e) {}
    }
}

/*
 * Shows the player's VIP badge, level label and total top-up amount on a page whose layout and
 * view ids are looked up by name at run time. When the page is ready it asks DialogLoader to
 * refetch setup info, then fills the three views from the shared SetUpInfo singleton in the
 * callback. Nothing is shown until that request succeeds, and the callback writes to the views
 * found in initViews.
 */
package com.ixvilia.vip;

import android.widget.ImageView;
import android.widget.TextView;
import android.view.View;

import com.ixvilia.BaseFragment;
import com.ixvilia.bean.set.SetUpInfo;
import com.ixvilia.login.ResUtil;
import com.ixvilia.pay.PayHelper;
import com.ixvilia.widget.DialogLoader;
import com.ixvilia.widget.OnLoadListener;
import com.ixvilia.widget.StringUtil;

// VIP 页：玩家的 VIP 等级与累计充值，打开时从服务器重新读取
public class VipFragment extends BaseFragment {
    private ImageView gradeImage;
    private TextView levelText;
    private TextView totalText;

    @Override
    protected void initViews(View view) {
        gradeImage = view.findViewById(ResUtil.getResId("zz_img_vip_grade", "id", getActivity()));
        levelText = view.findViewById(ResUtil.getResId("zz_tv_vip_level", "id", getActivity()));
        totalText = view.findViewById(ResUtil.getResId("zz_tv_vip_total", "id", getActivity()));
    }

    @Override
    protected void initData() {
        setTitle(StringUtil.getString(getActivity(), "zz_vip_title"));
    }

    @Override
    protected void bindListeners() {
    }

    @Override
    protected void onReady() {
        DialogLoader.loadSetUpInfo(getActivity(), new OnLoadListener() {
            @Override
            public void onLoaded() {
                SetUpInfo info = SetUpInfo.getInstance();
                // The badge is a mipmap whose name is built from the level, so level 3 looks up
                // zz_vip3_03 and the label reads VIP3.
                gradeImage.setImageResource(ResUtil.getResId("zz_vip" + info.getVip_level() + "_03", "mipmap", gradeImage.getContext()));
                levelText.setText("VIP" + info.getVip_level());
                totalText.setText("累计充值：" + PayHelper.formatMoney(info.getTotal_pay_money()) + "元");
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return ResUtil.getResId("zz_vip_fragment", "layout", getActivity());
    }
}

/*
 * Lets the player buy coins with one of six fixed sums and a chosen pay type. initData builds one
 * radio button per sum. recharge maps the checked button back to a sum, posts the order through
 * PayHelper, opens the returned pay page and remembers the order's id in orderId. Each onReady
 * reloads the coin balance. When orderId is set, it also asks once for that order's state and then
 * clears orderId, so a later return does not ask again.
 */
package com.ixvilia.pay;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixvilia.BaseFragment;
import com.ixvilia.SdkManager;
import com.ixvilia.bean.set.SetUpInfo;
import com.ixvilia.login.ResUtil;
import com.ixvilia.widget.ClickListener;
import com.ixvilia.widget.DialogLoader;
import com.ixvilia.widget.OnLoadListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Coin recharge page (arguments "payment", "title"): pick a sum and a way to pay; the order goes
 * the same path as PayDialog's; back from the pay page the order's state is asked for.
 */
public class CoinRechargeFragment extends BaseFragment {
    /**
     * Sums in yuan; each radio button's id is its index here plus one.
     */
    private static final int[] MONEY = {6, 30, 68, 128, 328, 648};
    private TextView coinText;
    private RadioGroup moneyGroup;
    private Button wechatButton;
    private Button alipayButton;
    private String orderId;

    @Override
    protected void initViews(View view) {
        coinText = view.findViewById(ResUtil.getResId("zz_tv_recharge_coin", "id", getActivity()));
        moneyGroup = view.findViewById(ResUtil.getResId("zz_rg_recharge", "id", getActivity()));
        wechatButton = view.findViewById(ResUtil.getResId("zz_btn_pay_wechat", "id", getActivity()));
        alipayButton = view.findViewById(ResUtil.getResId("zz_btn_pay_alipay", "id", getActivity()));
    }

    @Override
    protected void initData() {
        setTitle(getArguments().getString("title"));
        for (int i = 0; i < MONEY.length; i++) {
            RadioButton button = new RadioButton(getActivity());
            // Ids start at 1, so id n maps back to MONEY[n - 1]; the third button has id 3 and
            // stands for 68.
            button.setId(i + 1);
            button.setText(MONEY[i] + "元");
            moneyGroup.addView(button);
        }
        // Preselects the first sum, 6, because recharge needs a checked button to map back to a
        // sum.
        moneyGroup.check(1);
    }

    @Override
    protected void bindListeners() {
        wechatButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                recharge(PayHelper.PAY_WECHAT);
            }
        });
        alipayButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                recharge(PayHelper.PAY_ALIPAY);
            }
        });
    }

    @Override
    protected void onReady() {
        DialogLoader.loadSetUpInfo(getActivity(), new OnLoadListener() {
            @Override
            public void onLoaded() {
                coinText.setText("当前V币：" + SetUpInfo.getInstance().getCoin());
            }
        });
        if (orderId == null) {
            return;
        }
        // back from the pay page
        PayHelper.checkOrder(getActivity(), orderId, new PayHelper.OrderListener() {
            @Override
            public void onResult(String id, String payUrl, boolean paid, String msg) {
                // A failed state request gives a null id and shows no toast; an answer for an
                // unpaid order gives the unfinished toast.
                if (paid) {
                    SdkManager.getInstance().showToast("充值成功");
                    DialogLoader.refreshUserInfo(getActivity(), null);
                } else if (id != null) {
                    SdkManager.getInstance().showToast("支付未完成");
                }
            }
        });
        // Cleared right after the request is sent, not in the callback, because the answer carries
        // its own id; this limits the check to one per order.
        orderId = null;
    }

    private void recharge(int payType) {
        int money = MONEY[moneyGroup.getCheckedRadioButtonId() - 1];
        Map<String, Object> body = new HashMap<>();
        body.put("product_name", getArguments().getString("title"));
        // A coin pack is sent as a single unit, so price and money are both the chosen sum, e.g.
        // 128 for the fourth button.
        body.put("price", money);
        body.put("amount", 1);
        body.put("money", money);
        body.put("payment", getArguments().getInt("payment"));
        body.put("pay_type", payType);
        PayHelper.createOrder(getActivity(), body, new PayHelper.OrderListener() {
            @Override
            public void onResult(String id, String payUrl, boolean paid, String msg) {
                // A failed order leaves orderId as it was and opens no page.
                if (id != null) {
                    orderId = id;
                    startFragment(PayHelper.payPage(payUrl));
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return ResUtil.getResId("zz_recharge_fragment", "layout", getActivity());
    }
}

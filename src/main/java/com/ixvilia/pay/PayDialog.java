/*
 * Lets the game's order be paid inside a dialog. Picking a pay type posts the order via
 * PayHelper.createOrder. On success orderId is stored and the summary gives way to a full-screen
 * pay page on the child back stack. Closing, popping that page, or resuming after a pause with an
 * order all lead to finishPay, which asks for the order's state. finish then reports once to the
 * callback, guarded by finished. A failed order creation reports failed(5, message) with no state
 * check.
 */
package com.ixvilia.pay;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ixvilia.BaseCallBack;
import com.ixvilia.SdkManager;
import com.ixvilia.bean.Order;
import com.ixvilia.login.ResUtil;
import com.ixvilia.widget.ClickListener;

import java.util.HashMap;
import java.util.Map;

/**
 * The order's product and sum and the ways to pay. Choosing one creates the order on the server
 * and opens the returned pay page; closing the dialog or coming back to the game asks the server
 * for the order's state and tells the game: success(3, orderId), failed(5, reason) or, when no
 * order was made, failed(6, "").
 */
public class PayDialog extends DialogFragment {
    private final Order order;
    private final BaseCallBack callback;
    /**
     * Null until the server accepts an order; once set, it also stops further pay-type taps from
     * creating another order.
     */
    private String orderId;
    /**
     * Set in onPause only when an order exists, so onResume checks state only after the player may
     * have gone to a pay app.
     */
    private boolean leftGame;
    /**
     * Guards the callback: however many paths reach finishPay or finish, the game hears at most
     * one result.
     */
    private boolean finished;
    private View summaryView;
    private View webView;

    public PayDialog(Order order, BaseCallBack callback) {
        this.order = order;
        this.callback = callback;
    }

    /**
     * Resolves resource names through the hosting activity, so it works only while the dialog is
     * attached.
     */
    private int id(String name) {
        return ResUtil.getResId(name, "id", getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title is removed here, before the returned view becomes the dialog's content.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        View root = inflater.inflate(ResUtil.getResId("zz_pay_dialog", "layout", getActivity()), container, false);
        summaryView = root.findViewById(id("zz_ll_pay_summary"));
        webView = root.findViewById(id("zz_fl_pay_web"));
        ((TextView) root.findViewById(id("zz_tv_pay_product"))).setText(order.getProduct_name());
        ((TextView) root.findViewById(id("zz_tv_pay_money"))).setText("¥" + PayHelper.formatMoney(order.getAmount() * order.getPrice()));
        root.findViewById(id("zz_btn_pay_wechat")).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                createOrder(PayHelper.PAY_WECHAT);
            }
        });
        root.findViewById(id("zz_btn_pay_alipay")).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                createOrder(PayHelper.PAY_ALIPAY);
            }
        });
        root.findViewById(id("zz_tv_pay_close")).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                finishPay();
            }
        });
        // the pay page's back closes it: the player is done paying
        getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Runs on every back stack change. A count of 0 with an order means the pay page
                // was popped; before any order the stack is empty but orderId is null.
                if (getChildFragmentManager().getBackStackEntryCount() == 0 && orderId != null) {
                    finishPay();
                }
            }
        });
        return root;
    }

    private void createOrder(int payType) {
        // Once an order exists, further pay-type taps are ignored.
        if (orderId != null) {
            return;
        }
        Map<String, Object> body = new HashMap<>();
        body.put("product_name", order.getProduct_name());
        body.put("price", order.getPrice());
        body.put("amount", order.getAmount());
        // money is the total, e.g. amount 2 at price 6 gives 12.
        body.put("money", order.getAmount() * order.getPrice());
        body.put("cp_order_id", order.getCp_order_id());
        body.put("pay_type", payType);
        PayHelper.createOrder(getActivity(), body, new PayHelper.OrderListener() {
            @Override
            public void onResult(String id, String payUrl, boolean paid, String msg) {
                // Creation failed: with no order id, finish reports failed(5, msg) and sends no
                // order message.
                if (id == null) {
                    finish(false, msg);
                    return;
                }
                orderId = id;
                summaryView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                // The dialog grows to full screen so the web pay page has room.
                getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                getChildFragmentManager().beginTransaction()
                        .replace(id("zz_fl_pay_web"), PayHelper.payPage(payUrl))
                        .addToBackStack("pay").commit();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        leftGame = orderId != null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // back from the pay app
        if (leftGame) {
            finishPay();
        }
    }

    private void finishPay() {
        // Calls after a result has been reported are ignored.
        if (finished) {
            return;
        }
        // Nothing was ordered, so failed(6, "") is reported at once with no server round trip.
        if (orderId == null) {
            finished = true;
            callback.failed(6, "");
            dismissAllowingStateLoss();
            return;
        }
        // Several calls can each start a state check before an answer arrives; finish lets only
        // the first answer through.
        PayHelper.checkOrder(getActivity(), orderId, new PayHelper.OrderListener() {
            @Override
            public void onResult(String id, String payUrl, boolean paid, String msg) {
                // A failed state request passes on its server message; an answer for an unpaid
                // order reports the unfinished text instead.
                finish(paid, id == null ? msg : "支付未完成");
            }
        });
    }

    private void finish(boolean paid, String msg) {
        if (finished) {
            return;
        }
        finished = true;
        // Message 288 goes to the SDK handler with the order only when an order was created.
        if (orderId != null) {
            // order created / result reports
            Message.obtain(SdkManager.getInstance().handler, 288, order).sendToTarget();
        }
        if (paid) {
            callback.success(3, orderId);
        } else {
            callback.failed(5, msg);
        }
        // Allows state loss because the result can arrive after the activity has saved its state,
        // where a plain dismiss would throw.
        dismissAllowingStateLoss();
    }
}

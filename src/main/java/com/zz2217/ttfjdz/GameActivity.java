/*
 * Builds a plain vertical layout of a status line and five buttons, each calling one SdkFacade
 * entry point. It then creates an OaidUtil, starts login with a callback that writes the outcome
 * to the status line, and starts the welcome check. Every lifecycle step and activity result is
 * handed on to SdkFacade after the framework's own handling.
 */
package com.zz2217.ttfjdz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvilia.BaseCallBack;
import com.ixvilia.SdkFacade;
import com.ixvilia.bean.GUserinfo;
import com.ixvilia.bean.Order;

import org.cocos2dx.javascript.OaidUtil;

// 示例游戏画面：代替游戏引擎做游戏那一方的调用，按钮对应游戏会调用的 SdkFacade 接口
public class GameActivity extends Activity {
    /**
     * Written only through show, which goes through runOnUiThread, so the login callback may call
     * it from any thread.
     */
    TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        status = new TextView(this);
        layout.addView(status);
        addButton(layout, "支付 6 元", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Order order = new Order();
                order.setProduct_name("60 元宝");
                order.setPrice(6);
                order.setAmount(1);
                // The timestamp gives each tap its own game order id.
                order.setCp_order_id("cp" + System.currentTimeMillis());
                SdkFacade.pay(order);
            }
        });
        addButton(layout, "上报角色", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GUserinfo role = new GUserinfo();
                role.setRole_id("1");
                role.setRole_name("勇者");
                role.setRole_level(10);
                role.setServer_id("1");
                role.setServer_name("一区");
                SdkFacade.setUserInfo(role);
            }
        });
        addButton(layout, "公告", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkFacade.showNotice();
            }
        });
        addButton(layout, "显示悬浮球", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkFacade.showMenu();
            }
        });
        addButton(layout, "隐藏悬浮球", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkFacade.hideMenu();
            }
        });
        setContentView(layout);
        new OaidUtil(this);
        // Login is started before the welcome check, the same order TestSupport.begin follows.
        SdkFacade.login(this, new BaseCallBack() {
            @Override
            public void success(int code, String data) {
                // Outcomes read "success <code> <data>" or "failed <code> <msg>", the same shape
                // TestSupport records.
                show("success " + code + " " + data);
            }

            @Override
            public void failed(int code, String msg) {
                show("failed " + code + " " + msg);
            }
        });
        SdkFacade.startWelcomeCheck();
    }

    void addButton(LinearLayout layout, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        layout.addView(button);
    }

    /**
     * runOnUiThread runs the update at once when already on the UI thread and posts it otherwise.
     */
    void show(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                status.setText(text);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        SdkFacade.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SdkFacade.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SdkFacade.onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code, result code and data are passed on unchanged, so the SDK receives results
        // of activities started from this one.
        SdkFacade.onActivityResult(requestCode, resultCode, data);
    }
}

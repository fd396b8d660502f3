package com.ixvilia.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixvilia.BaseCallBack;
import com.ixvilia.TestSupport;
import com.ixvilia.login.ResUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Signs in and hosts the user-centre pages in zz_fragment_container, where the user centre keeps them. */
public final class Host {
    public static Activity activity;
    /** What the game's callback was told: "success 3 P20001", "failed 5 ...". */
    public static final List<String> results = new ArrayList<>();

    public static Activity login(String name, String password) throws Exception {
        activity = TestSupport.start();
        results.clear();
        TestSupport.login(activity, name, password, new BaseCallBack() {
            @Override
            public void success(int code, String data) {
                results.add("success " + code + " " + data);
            }

            @Override
            public void failed(int code, String msg) {
                results.add("failed " + code + " " + msg);
            }
        });
        results.clear();
        FrameLayout container = new FrameLayout(activity);
        container.setId(id("zz_fragment_container"));
        activity.setContentView(container);
        return activity;
    }

    public static JsonObject account(String name) {
        return TestSupport.server.account(name);
    }

    public static int id(String name) {
        return ResUtil.getResId(name, "id", activity);
    }

    public static void open(Fragment page) {
        activity.getFragmentManager().beginTransaction().replace(id("zz_fragment_container"), page).commit();
        idle();
    }

    public static Fragment page() {
        activity.getFragmentManager().executePendingTransactions();
        return activity.getFragmentManager().findFragmentById(id("zz_fragment_container"));
    }

    public static View view(String name) {
        return page().getView().findViewById(id(name));
    }

    public static String text(String name) {
        return ((TextView) view(name)).getText().toString();
    }

    public static void type(String name, String text) {
        ((EditText) view(name)).setText(text);
    }

    /** A tap, a second after the last one (ClickListener drops quicker taps). */
    public static void click(String name) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view(name).performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        TestSupport.waitFor(done, 5000);
    }
}

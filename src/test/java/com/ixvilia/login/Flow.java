package com.ixvilia.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixvilia.BaseCallBack;
import com.ixvilia.SdkFacade;
import com.ixvilia.SdkManager;
import com.ixvilia.TestSupport;
import com.ixvilia.widget.AppConfig;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The game's side of the login tests: its callback (results), its start calls, and taps on SDK dialogs. */
public final class Flow {
    public static final List<String> results = new ArrayList<>();
    public static final BaseCallBack callback = new BaseCallBack() {
        @Override
        public void success(int code, String data) {
            results.add("success " + code);
        }

        @Override
        public void failed(int code, String msg) {
            results.add("failed " + code + " " + msg);
        }
    };
    public static Activity activity;

    public static Activity start() throws Exception {
        activity = TestSupport.start();
        results.clear();
        SdkManager.getInstance().messagePending = false;
        SdkManager.getInstance().paused = false;
        LoginDialog.current = null;
        return activity;
    }

    /** What the game does at start: login, then the welcome check once the start-up settings are in. */
    public static void begin() throws Exception {
        shadowOf(TestSupport.app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");
        SdkFacade.login(activity, callback);
        waitFor(() -> AppConfig.welcomeReady);
        SdkFacade.startWelcomeCheck();
    }

    public static void login(String name, String password) throws Exception {
        TestSupport.login(activity, name, password, callback);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Dialog> T dialog(Class<T> type) throws Exception {
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return (T) ShadowDialog.getLatestDialog();
    }

    public static View view(Dialog dialog, String id) {
        return dialog.findViewById(ResUtil.getResId(id, "id", activity));
    }

    public static String text(Dialog dialog, String id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    public static void type(Dialog dialog, String id, String text) {
        ((TextView) view(dialog, id)).setText(text);
    }

    /** A tap, a second after the last one (ClickListener drops quicker taps). */
    public static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(BooleanSupplier done) throws Exception {
        TestSupport.waitFor(done, 8000);
    }

    public static String string(String name) {
        return activity.getString(ResUtil.getResId(name, "string", activity));
    }
}

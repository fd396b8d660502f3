package com.ixvilia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.ixvilia.stub.PlatformServer;
import com.ixvilia.widget.AppConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Shared test support: a fresh platform server stand-in, the SDK pointed at it and initialised, a plain Activity. */
public final class TestSupport {
    public static PlatformServer server;
    public static Application app;

    /** Starts a new server stand-in on a free port, sets ZZ_SERVER to it, inits the SDK; returns a resumed Activity. */
    public static Activity start() throws Exception {
        if (server != null) server.stop();
        server = new PlatformServer().start(0);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("ZZ_SERVER", server.url());
        // SDK state is static and outlives a test: start each test signed out (init clears what was loaded).
        AppConfig.currentUser = null;
        AppConfig.userId = "";
        SdkFacade.init(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Runs the main looper until done holds; fails after ms milliseconds. */
    public static void waitFor(BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out after " + ms + " ms");
            Thread.sleep(10);
        }
    }

    /** Logs in as the game does (login, welcome check, the login dialog filled in and sent); waits for the user. */
    public static void login(Activity activity, String name, String password, BaseCallBack callback) throws Exception {
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");
        SdkFacade.login(activity, callback);
        waitFor(() -> AppConfig.welcomeReady, 5000);
        SdkFacade.startWelcomeCheck();
        waitFor(() -> com.ixvilia.login.LoginDialog.current != null && com.ixvilia.login.LoginDialog.current.isShowing(), 5000);
        android.app.Dialog dialog = com.ixvilia.login.LoginDialog.current;
        ((android.widget.EditText) dialog.findViewById(com.ixvilia.login.ResUtil.getResId("zz_et_account", "id", app))).setText(name);
        ((android.widget.EditText) dialog.findViewById(com.ixvilia.login.ResUtil.getResId("zz_et_password", "id", app))).setText(password);
        dialog.findViewById(com.ixvilia.login.ResUtil.getResId("zz_btn_login", "id", app)).performClick();
        waitFor(() -> AppConfig.currentUser != null, 5000);
    }
}

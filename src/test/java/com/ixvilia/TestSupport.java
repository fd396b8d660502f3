package com.ixvilia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixvilia.bean.Order;
import com.ixvilia.login.LoginDialog;
import com.ixvilia.login.ResUtil;
import com.ixvilia.pay.PayDialog;
import com.ixvilia.stub.PlatformServer;
import com.ixvilia.widget.AppConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared test support: the server stand-in, the SDK pointed at it, the game's side (callback, login), taps and look-ups. */
public final class TestSupport {
    public static PlatformServer server;
    public static Application app;
    /** A plain Activity that hosts pages in zz_fragment_container, where the user centre keeps them. */
    public static Activity activity;
    /** What the game's callback was told: "success 1 {user}", "success 7 ", "failed 2 账号或密码错误". */
    public static final List<String> results = new ArrayList<>();
    public static final BaseCallBack callback = new BaseCallBack() {
        @Override
        public void success(int code, String data) {
            results.add("success " + code + " " + data);
        }

        @Override
        public void failed(int code, String msg) {
            results.add("failed " + code + " " + msg);
        }
    };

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
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(id("zz_fragment_container"));
        activity.setContentView(container);
        idle();
        results.clear();
        SdkManager.getInstance().messagePending = false;
        SdkManager.getInstance().paused = false;
        LoginDialog.current = null;
        return activity;
    }

    /** What the game does at start: login, then the welcome check once the start-up settings are in. */
    public static void begin() throws Exception {
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");
        SdkFacade.login(activity, callback);
        waitFor(() -> AppConfig.welcomeReady);
        SdkFacade.startWelcomeCheck();
    }

    /** Logs in as the game does (begin, the login dialog filled in and sent); waits for the user. */
    public static void login(String name, String password) throws Exception {
        begin();
        waitFor(() -> LoginDialog.current != null && LoginDialog.current.isShowing());
        type(LoginDialog.current, "zz_et_account", name);
        type(LoginDialog.current, "zz_et_password", password);
        view(LoginDialog.current, "zz_btn_login").performClick();
        waitFor(() -> AppConfig.currentUser != null);
    }

    /** A fresh start, logged in, with what the callback was told so far cleared. */
    public static void signIn(String name, String password) throws Exception {
        start();
        login(name, password);
        results.clear();
    }

    /** Whether the callback was told something that starts with this ("success 1 " is any login). */
    public static boolean told(String start) {
        return results.stream().anyMatch(r -> r.startsWith(start));
    }

    /** Runs the main looper until done holds; fails after 20 seconds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(10);
        }
    }

    /** The game pays for amount x price of 钻石; returns the pay dialog the SDK shows. */
    public static PayDialog pay(double price, int amount) {
        Order order = new Order();
        order.setProduct_name("钻石");
        order.setPrice(price);
        order.setAmount(amount);
        order.setCp_order_id("cp-1");
        SdkFacade.pay(order);
        idle();
        return (PayDialog) activity.getFragmentManager().findFragmentByTag("");
    }

    /** A small real PNG in the app's cache, as a picked picture. */
    public static File png(String name) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Lays the screen out at this size, as a device draws it. */
    public static void layout(int width, int height) {
        View screen = activity.getWindow().getDecorView();
        screen.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        screen.layout(0, 0, width, height);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap, a second after the last one (ClickListener drops quicker taps). */
    public static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        idle();
    }

    public static void click(String name) {
        click(view(name));
    }

    @SuppressWarnings("unchecked")
    public static <T extends Dialog> T dialog(Class<T> type) throws Exception {
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return (T) ShadowDialog.getLatestDialog();
    }

    /** Hosts a page in zz_fragment_container. */
    public static void open(Fragment page) {
        activity.getFragmentManager().beginTransaction().replace(id("zz_fragment_container"), page).commit();
        idle();
    }

    public static Fragment page() {
        activity.getFragmentManager().executePendingTransactions();
        return activity.getFragmentManager().findFragmentById(id("zz_fragment_container"));
    }

    public static int id(String name) {
        return ResUtil.getResId(name, "id", app);
    }

    public static String string(String name) {
        return app.getString(ResUtil.getResId(name, "string", app));
    }

    // views by id name: in a dialog, under a view, or on the hosted page
    public static <V extends View> V view(Dialog dialog, String name) {
        return dialog.findViewById(id(name));
    }

    public static <V extends View> V view(View parent, String name) {
        return parent.findViewById(id(name));
    }

    public static <V extends View> V view(String name) {
        return view(page().getView(), name);
    }

    public static String text(Dialog dialog, String name) {
        return ((TextView) view(dialog, name)).getText().toString();
    }

    public static String text(View parent, String name) {
        return ((TextView) view(parent, name)).getText().toString();
    }

    public static String text(String name) {
        return text(page().getView(), name);
    }

    public static void type(Dialog dialog, String name, String text) {
        ((TextView) view(dialog, name)).setText(text);
    }

    public static void type(String name, String text) {
        ((TextView) view(name)).setText(text);
    }
}

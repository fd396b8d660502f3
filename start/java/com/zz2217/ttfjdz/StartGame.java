/*
 * Boots GameActivity under Robolectric with native graphics against a local PlatformServer. The
 * server's URL goes into the ZZ_SERVER meta-data inside the Application's onCreate, before
 * GameApplication's own onCreate runs. The test then alternates main-looper idling with short
 * sleeps until LoginDialog.current is showing. It walks the dialog's views to print their text,
 * renders its decor view at the activity's width, and stops the server at the end.
 */
package com.zz2217.ttfjdz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvilia.login.LoginDialog;
import com.ixvilia.stub.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * README's start: runs the example game under Robolectric against the platform server stand-in, leaves it on the
 * first screen the SDK shows (the login dialog on a fresh install), prints that screen and writes a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartGame.StartApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGame {
    /**
     * Static because Robolectric creates the Application, which sets this field, before the test
     * method reads it.
     */
    static PlatformServer server;

    /** The game's Application, with the SDK's server setting pointed at a stand-in on a free loopback port first. */
    public static class StartApplication extends GameApplication {
        @Override
        public void onCreate() {
            try {
                // Port 0 asks the OS for a free port. url() later reports the one it chose.
                server = new PlatformServer().start(0);
                // This runs before super.onCreate, so the game's startup already sees the server's
                // address.
                shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName())
                        .applicationInfo.metaData.putString("ZZ_SERVER", server.url());
            } catch (Exception e) {
                // Wrapped because onCreate cannot throw checked exceptions.
                throw new RuntimeException(e);
            }
            super.onCreate();
        }
    }

    @Test
    public void start() throws Exception {
        // Granted before the activity is built, so startup finds both permissions already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The wait has a 30-s wall-clock limit. Each pass runs queued main-looper work, then
        // sleeps 20 ms so background threads can finish and post their results.
        long end = System.currentTimeMillis() + 30000;
        while (LoginDialog.current == null || !LoginDialog.current.isShowing()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) throw new AssertionError("no login dialog after 30 s");
            Thread.sleep(20);
        }
        Dialog dialog = LoginDialog.current;
        View root = dialog.getWindow().getDecorView();
        System.out.println("== Screen: " + game.getClass().getSimpleName() + " with " + dialog.getClass().getSimpleName()
                + " (server stand-in at " + server.url() + ")");
        print(root);
        int width = game.getWindow().getDecorView().getWidth();
        // The view is measured against the activity's window, with exact width and height at most
        // the activity's. This gives the bitmap its size.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(game.getWindow().getDecorView().getHeight(), View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getMeasuredWidth(), root.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The canvas is filled dark grey first, so transparent parts of the dialog show against
        // it.
        canvas.drawColor(Color.DKGRAY);
        root.draw(canvas);
        // The path is relative to the working directory. FileOutputStream throws if the target
        // folder does not exist.
        File png = new File("target/start-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Screenshot: " + png);
        server.stop();
    }

    /**
     * A depth-first walk that prints text. An invisible or gone view skips its whole subtree.
     * EditText is tested before TextView because it is also one: it prints its text, or its hint
     * in brackets when empty. Other TextViews print only when they hold text, prefixed [button]
     * when clickable.
     */
    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            EditText edit = (EditText) view;
            System.out.println("[field] " + (edit.length() > 0 ? edit.getText() : "(" + edit.getHint() + ")"));
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println((view.isClickable() ? "[button] " : "") + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

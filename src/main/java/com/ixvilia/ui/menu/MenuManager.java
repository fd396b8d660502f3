/*
 * Keeps one floating menu button for the process, attached to the decor view of the activity last
 * passed to showMenu. A tap opens the user centre when a user is logged in, and the login dialog
 * otherwise. centreOpen records that the centre is up: openCentre sets it and hides the button,
 * resumeMenu will not show the button while it is set, and release or showMenu clear it. clearMenu
 * detaches the button and forgets the activity, so the next showMenu builds a new one.
 */
package com.ixvilia.ui.menu;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixvilia.SdkManager;
import com.ixvilia.home.LeftMenuDialog;
import com.ixvilia.home.MyDialogFragment;
import com.ixvilia.login.ResUtil;
import com.ixvilia.widget.AppConfig;
import com.ixvilia.widget.ClickListener;
import com.ixvilia.widget.StringUtil;

/**
 * The floating button over the game screen: a small round button in the activity's decor view. A tap hides
 * it and opens the user centre for the current orientation; release() gives it back when that closes.
 */
public class MenuManager {
    /**
     * Created lazily on the first getInstance call.
     */
    private static MenuManager instance;
    private TextView button;
    private Activity activity;
    private boolean centreOpen;

    public static MenuManager getInstance() {
        if (instance == null) {
            instance = new MenuManager();
        }
        return instance;
    }

    public void showMenu(final Activity activity) {
        // A different activity gets a new button in its own decor view, after the old one is
        // removed; for the same activity only the flag and visibility are reset.
        if (this.activity != activity) {
            clearMenu();
            this.activity = activity;
            // A 48 dp square on the left edge, centred vertically.
            int size = StringUtil.dpToPx(activity, 48);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.LEFT | Gravity.CENTER_VERTICAL);
            button = new TextView(activity);
            button.setId(ResUtil.getResId("zz_float_menu", "id", activity));
            button.setBackgroundResource(ResUtil.getResId("zz_float_menu", "mipmap", activity));
            button.setText(ResUtil.getResId("zz_float_menu", "string", activity));
            button.setTextColor(Color.WHITE);
            button.setGravity(Gravity.CENTER);
            button.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    // 未登录时没有用户中心可看：回到登录框
                    if (SdkManager.getInstance().isLoggedIn()) {
                        openCentre();
                    } else {
                        SdkManager.getInstance().showLoginDialog();
                    }
                }
            });
            ((ViewGroup) activity.getWindow().getDecorView()).addView(button, params);
        }
        centreOpen = false;
        button.setVisibility(View.VISIBLE);
    }

    private void openCentre() {
        centreOpen = true;
        button.setVisibility(View.GONE);
        if (AppConfig.landscape) {
            // Both layouts use the same fragment tag.
            new LeftMenuDialog().show(activity.getFragmentManager(), "zz_user_centre");
        } else {
            new MyDialogFragment().show(activity.getFragmentManager(), "zz_user_centre");
        }
    }

    public void hideMenu() {
        if (button != null) {
            button.setVisibility(View.GONE);
        }
    }

    public void resumeMenu() {
        // The button does not reappear over an open user centre.
        if (button != null && !centreOpen) {
            button.setVisibility(View.VISIBLE);
        }
    }

    public void clearMenu() {
        // Detach only when attached, then drop all references so nothing still holds the old
        // activity.
        if (button != null && button.getParent() != null) {
            ((ViewGroup) button.getParent()).removeView(button);
        }
        button = null;
        activity = null;
        centreOpen = false;
    }

    public void release(Activity activity) {
        centreOpen = false;
        // A release from another activity clears the flag but leaves the button as it is.
        if (button != null && activity == this.activity) {
            button.setVisibility(View.VISIBLE);
        }
    }
}

/*
 * Shows a left-anchored, full-height dialog that hosts a HomeFragment. onCreateView sets up the
 * window, and bindViews runs before initContent because initContent sizes the container found
 * there. The container is made five sixths of the screen width and the window wraps it. That width
 * is also published to AppConfig.dialogWidth. The back button, or a touch outside, dismisses the
 * dialog, and onDismiss releases the MenuManager hold for the activity.
 */
package com.ixvilia.home;

import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ixvilia.login.ResUtil;
import com.ixvilia.ui.menu.MenuManager;
import com.ixvilia.widget.AppConfig;

public class MyDialogFragment extends DialogFragment {
    private FragmentTransaction transaction;
    private RelativeLayout container;
    private TextView backButton;
    private View rootView;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // 去除标题栏
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A touch outside cancels the dialog, which also ends in onDismiss.
        getDialog().setCanceledOnTouchOutside(true);
        // 获取window
        Window window = getDialog().getWindow();
        // 设置对齐方式
        window.setGravity(Gravity.LEFT);
        // 隐藏状态栏
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        rootView = inflater.inflate(ResUtil.getResId("zz_mydialogs_fragment","layout",getActivity()), (ViewGroup) window.findViewById(Window.ID_ANDROID_CONTENT), false);
        // 设置背景
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 设置宽度和高度
        int dialogHeight = WindowManager.LayoutParams.MATCH_PARENT;
        // The window wraps its content, so the container width set in initContent decides the
        // dialog width.
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, dialogHeight);
        window.getDecorView().setPadding(0, 0, 0, 0);
        bindViews();
        initContent();
        return rootView;
    }

    private void initContent() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        // 设置宽度和高度
        int dialogWidth = (int) (width * 5.0 / 6);
        // Five sixths of the screen width: a 1200-pixel-wide display gives 1000.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                dialogWidth,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        container.setLayoutParams(params);
        // Published directly here, instead of being measured after layout as LeftMenuDialog does.
        AppConfig.dialogWidth=dialogWidth;
        transaction = getChildFragmentManager().beginTransaction();
        HomeFragment contentFragment = new HomeFragment();
        // The container id is looked up by name again rather than read from the view found in
        // bindViews.
        transaction.replace(ResUtil.getResId("zz_fragment_container","id", getActivity()), contentFragment);
        transaction.commit();

    }

    private void bindViews() {
        container = rootView.findViewById(ResUtil.getResId("zz_fragment_container","id", getActivity()));
        backButton = rootView.findViewById(ResUtil.getResId("zz_tv_back_game","id", getActivity()));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyDialogFragment.this.dismiss();
            }
        });
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Releases MenuManager's hold for this activity, then lets DialogFragment remove itself.
        MenuManager.getInstance().release(getActivity());
        super.onDismiss(dialog);
    }
}

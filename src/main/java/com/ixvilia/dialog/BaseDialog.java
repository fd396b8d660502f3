/*
 * Gives SDK dialogs a fixed setup order and screen-relative sizing. The constructor records the
 * shorter screen side as the base size. onCreate removes the title, sets the layout and runs the
 * three hooks. Subclasses size their window through setDialogSize or computeSize.
 */
package com.ixvilia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

/**
 * SDK 对话框基类：onCreate 时加载 getLayoutId() 的布局，然后依次调用 initViews、initWindow、bindEvents。
 * 尺寸以屏幕短边为基准，比例见下面的常量与字段。
 */
public abstract class BaseDialog extends Dialog {
    // setDialogSize 用的宽高比例（相对屏幕短边）
    public static final double LANDSCAPE_WIDTH = 1.1;
    public static final double LANDSCAPE_HEIGHT = 0.7;
    public static final double PORTRAIT_WIDTH = 0.85;
    public static final double PORTRAIT_HEIGHT = 0.7;

    protected double landscapeHeightRatio = 0.85;
    protected double portraitWidthRatio = 0.85;
    protected int landscapeBaseSize;
    protected int portraitBaseSize;

    public BaseDialog(Context context) {
        super(context);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Both base sizes take the shorter side, so they match in either orientation: a 1920x1080
        // screen gives 1080.
        landscapeBaseSize = portraitBaseSize = Math.min(dm.widthPixels, dm.heightPixels);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this step comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());
        // initViews runs before initWindow and bindEvents, so those two can use the views it
        // found.
        initViews();
        initWindow();
        bindEvents();
    }

    public abstract int getLayoutId();

    public abstract void initViews();

    public abstract void initWindow();

    public abstract void bindEvents();

    // 按宽、高比例乘以基准尺寸，取较小的一边，方形内容在横竖屏都放得下
    protected int computeSize(double widthRatio, double heightRatio, int baseSize) {
        // The smaller ratio is applied to the base and truncated: ratios 0.85 and 0.5 with base
        // 1080 give 540.
        return (int) (Math.min(widthRatio, heightRatio) * baseSize);
    }

    // 宽、高为屏幕短边的倍数
    protected void setDialogSize(double width, double height) {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Both sides scale from portraitBaseSize and are truncated by the int cast.
        // LANDSCAPE_WIDTH and LANDSCAPE_HEIGHT on a 1080 short side give roughly 1188 by 756
        // pixels.
        params.width = (int) (width * portraitBaseSize);
        params.height = (int) (height * portraitBaseSize);
        window.setAttributes(params);
    }
}

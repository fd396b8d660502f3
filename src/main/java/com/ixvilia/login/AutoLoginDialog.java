/*
 * Shows a dialog that cannot be cancelled, with an animated loading image and an optional welcome
 * line for loginName. Its one button dismisses the dialog and reports confirmation through the
 * DialogListener. setListener and setLoginName only store values, which initWindow and the click
 * handler read later. initViews fills the view fields from resource ids that ResUtil looks up by
 * name, and initWindow and bindEvents then read those fields.
 */
package com.ixvilia.login;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixvilia.dialog.BaseDialog;
import com.ixvilia.dialog.DialogListener;
import com.ixvilia.widget.AppConfig;
import com.ixvilia.widget.StringUtil;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class AutoLoginDialog extends BaseDialog {
    private DialogListener listener;
    private ImageView loadingImage;
    private Context context;
    private String loginName;
    private TextView nameText;
    private Button loginButton;

    public AutoLoginDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    @Override
    public void initWindow() {
        // Both flags are turned off so that neither a back press nor an outside touch closes the
        // dialog; in this class the login button is the only way to dismiss it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // setIgnoreGif(false) keeps the GIF animated when xUtils binds the remote image into
        // loadingImage, and CENTER_CROP makes it fill the view. loadingImage must already be
        // assigned by initViews.
        ImageOptions options = new ImageOptions.Builder().setIgnoreGif(false).setImageScaleType(ImageView.ScaleType.CENTER_CROP).build();
        x.image().bind(loadingImage, "https://files.gamehost.example/files/other/01f20644732f11ebb254525400ae7b54.gif", options);
        // With an empty loginName the name view is left untouched. Example: loginName "abc" gives
        // the text 欢迎您，abc, and the span from 0 to 4 colors exactly the four prefix characters
        // with zz_huise, leaving the name in the view's own color.
        if (!StringUtil.isEmpty(loginName)) {
            Spannable spannable = new SpannableString("欢迎您，" + loginName);
            spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(ResUtil.getResId("zz_huise", "color", context))), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            nameText.setText(spannable);
        }
        // Size comes from the landscape or portrait constants, chosen by AppConfig.landscape.
        double width, height;
        if (AppConfig.landscape) {
            width = LANDSCAPE_WIDTH;
            height = LANDSCAPE_HEIGHT;
        } else {
            width = PORTRAIT_WIDTH;
            height = PORTRAIT_HEIGHT;
        }

        setDialogSize(width, height);
    }

    @Override
    public void bindEvents() {
        setCanceledOnTouchOutside(false);
        // The dialog is dismissed before onConfirm is called with an empty string. listener is
        // used without a null check, so setListener has to be called before the button can be
        // pressed.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                listener.onConfirm("");
            }
        });
    }

    @Override
    public void initViews() {
        nameText = findViewById(ResUtil.getResId("zz_tv_loginname", "id", context));
        loginButton = findViewById(ResUtil.getResId("zz_btn_auto_login", "id", context));
        loadingImage = findViewById(ResUtil.getResId("zz_img_load", "id", context));
    }

    @Override
    public int getLayoutId() {
        return ResUtil.getResId("zz_dialog_auto_login", "layout", context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

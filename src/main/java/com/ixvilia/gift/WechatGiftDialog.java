/*
 * Shows a dialog holding a square QR image sized to a third of the dialog size chosen for the
 * current orientation. A long press on the image copies a fixed account string to the clipboard.
 * initWindow and bindEvents both use the image found in initViews, so initViews must run before
 * either of them.
 */
package com.ixvilia.gift;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvilia.dialog.BaseDialog;
import com.ixvilia.login.ResUtil;
import com.ixvilia.widget.AppConfig;
import com.ixvilia.widget.StringUtil;

public class WechatGiftDialog extends BaseDialog {
    private Activity activity;
    private ImageView qrImage;

    public WechatGiftDialog(Activity context) {
        super(context);
        this.activity = context;
    }

    @Override
    public void initViews() {
        qrImage = (ImageView) findViewById(ResUtil.getResId("zz_img_qr_code", "id", activity));
    }

    @Override
    public void initWindow() {
        // The QR code takes a third of the computed dialog size
        int size = AppConfig.landscape ? computeSize(0.73, landscapeHeightRatio, landscapeBaseSize) : computeSize(portraitWidthRatio, 1.38, portraitBaseSize);
        ViewGroup.LayoutParams params = qrImage.getLayoutParams();
        // Width and height get the same value, so the image is square; integer division drops the
        // remainder, so a size of 1000 gives 333.
        params.width = params.height = size / 3;
        qrImage.setLayoutParams(params);
    }

    @Override
    public void bindEvents() {
        qrImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The copied text is fixed and does not depend on the gift that was clicked.
                StringUtil.copyToClipboard(activity, "example_account");
                // Returning true consumes the long press, so no click is also fired for it.
                return true;
            }
        });
    }

    @Override
    public int getLayoutId() {
        return ResUtil.getResId("zz_dialog_wechat_gift", "layout", activity);
    }
}

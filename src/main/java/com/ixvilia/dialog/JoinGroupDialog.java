/*
 * Shows a group or contact number with actions. The constructor stores the number and type, and
 * initWindow picks the title string and whether the join button shows. The buttons hand the number
 * to StringUtil, either to join a QQ group or to copy it to the clipboard.
 */
package com.ixvilia.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixvilia.login.ResUtil;
import com.ixvilia.widget.StringUtil;

/**
 * 加群/加好友框。type 1：QQ 群号，可一键加群或复制；type 2：微信号，可复制。
 */
public class JoinGroupDialog extends BaseDialog {
    private Activity activity;
    private String number;
    private int type;
    private TextView titleView, numberView;
    private Button joinButton, copyButton;

    public JoinGroupDialog(Activity activity, String groupOrId, int type) {
        super(activity);
        this.activity = activity;
        this.number = groupOrId;
        this.type = type;
    }

    @Override
    public int getLayoutId() {
        return ResUtil.getResId("zz_dialog_join_group", "layout", activity);
    }

    @Override
    public void initViews() {
        titleView = findViewById(ResUtil.getResId("zz_tv_dialog_title", "id", activity));
        numberView = findViewById(ResUtil.getResId("zz_tv_group_number", "id", activity));
        joinButton = findViewById(ResUtil.getResId("zz_btn_join_group", "id", activity));
        copyButton = findViewById(ResUtil.getResId("zz_btn_copy", "id", activity));
    }

    @Override
    public void initWindow() {
        // Any type other than 1 gets the WeChat title. setText here receives a string resource id,
        // which TextView resolves to text.
        titleView.setText(ResUtil.getResId(type == 1 ? "zz_dlg_qq_group" : "zz_dlg_wechat", "string", activity));
        numberView.setText(number);
        // The join button shows only for type 1, so its click handler can only fire for QQ groups.
        joinButton.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void bindEvents() {
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before joining; copying below leaves the dialog open.
                dismiss();
                StringUtil.joinQqGroup(activity, number);
            }
        });
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringUtil.copyToClipboard(activity, number);
            }
        });
    }
}

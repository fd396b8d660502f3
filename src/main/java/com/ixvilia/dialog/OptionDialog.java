/*
 * Shows a list of choices built at runtime, one TextView per string, inside a layout loaded by
 * name. Each row stores its index as a tag, and the click handler reads it back to report both the
 * chosen text and its position to the listener after dismissing.
 */
package com.ixvilia.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvilia.login.ResUtil;

import java.util.List;

/**
 * 选项框：标题（为空时隐藏）和一列选项，与 defaultText 相同的选项高亮；点击一项后关闭并回调 onSelected(文字, 序号)。
 */
public class OptionDialog extends BaseDialog {
    private Activity activity;
    private List<String> options;
    private String title, defaultText;
    private OnOptionSelectedListener listener;
    private TextView titleView;
    private LinearLayout optionLayout;

    public interface OnOptionSelectedListener {
        void onSelected(String text, int index);
    }

    public OptionDialog(Activity activity, List<String> options, String title, String defaultText, OnOptionSelectedListener listener) {
        super(activity);
        this.activity = activity;
        this.options = options;
        this.title = title;
        this.defaultText = defaultText;
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return ResUtil.getResId("zz_dialog_option", "layout", activity);
    }

    @Override
    public void initViews() {
        titleView = findViewById(ResUtil.getResId("zz_tv_dialog_title", "id", activity));
        optionLayout = findViewById(ResUtil.getResId("zz_ll_options", "id", activity));
    }

    @Override
    public void initWindow() {
        titleView.setText(title);
        // Both null and "" hide the title row, so callers may pass either when no title is wanted.
        titleView.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);
        // 14 dp converted to pixels; on a screen of density 2.0 this gives 28 px on every side of
        // a row.
        int padding = (int) (14 * activity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < options.size(); i++) {
            TextView item = new TextView(activity);
            item.setText(options.get(i));
            item.setGravity(Gravity.CENTER);
            item.setPadding(padding, padding, padding, padding);
            item.setTextSize(16);
            // Matching uses equals on the text, so every option equal to defaultText is orange; a
            // null defaultText highlights none.
            item.setTextColor(options.get(i).equals(defaultText) ? 0xFFFF7A00 : 0xFF555555);
            item.setTag(i);
            optionLayout.addView(item);
        }
    }

    @Override
    public void bindEvents() {
        // Walks the children added in initWindow, so optionLayout must already be filled when this
        // runs or no row gets a listener.
        for (int i = 0; i < optionLayout.getChildCount(); i++) {
            optionLayout.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag set in initWindow is an Integer, so the cast recovers the row's
                    // position in options.
                    int index = (Integer) v.getTag();
                    dismiss();
                    listener.onSelected(options.get(index), index);
                }
            });
        }
    }
}

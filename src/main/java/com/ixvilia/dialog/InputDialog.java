/*
 * Reuses ConfirmDialog with a null message, which hides the message view. After the parent's
 * initWindow it makes the input field visible and sets its hint from the text argument.
 */
package com.ixvilia.dialog;

import android.app.Activity;
import android.view.View;

/**
 * 输入框：标题、一个输入框（text 作为提示），确定把输入的文字交给 onConfirm，取消调用 onCancel。
 */
public class InputDialog extends ConfirmDialog {
    private String hint;

    public InputDialog(Activity activity, String title, String text, DialogListener listener) {
        super(activity, title, null, listener);
        this.hint = text;
    }

    @Override
    public void initWindow() {
        super.initWindow();
        input.setVisibility(View.VISIBLE);
        input.setHint(hint);
    }
}

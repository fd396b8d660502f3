/*
 * Prompt with two modes. Values set through the constructor or setters are copied into the views
 * by initWindow. The confirm button either calls the single ButtonListener, or dismisses and
 * passes the trimmed input to the DialogListener. setTitle and setMessage also update views that
 * already exist. setButton's text and the hiding of cancel apply only if set before the first
 * show, while the ButtonListener is read at click time.
 */
package com.ixvilia.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvilia.login.ResUtil;

/**
 * 提示框：标题、内容、取消和确定两个按钮（结果交给 DialogListener）；
 * 或用 setButton 设置唯一的按钮，点击交给 ButtonListener。
 */
public class ConfirmDialog extends BaseDialog {
    /**
     * Protected so InputDialog can show the input and set its hint.
     */
    protected Activity activity;
    protected EditText input;
    private String title, message, buttonText;
    private DialogListener listener;
    private ButtonListener buttonListener;
    private TextView titleView, messageView;
    private Button confirmButton, cancelButton;

    public interface ButtonListener {
        void onClick();
    }

    public ConfirmDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public ConfirmDialog(Activity activity, String title, String message, DialogListener listener) {
        this(activity);
        this.title = title;
        this.message = message;
        this.listener = listener;
    }

    public void setTitle(String title) {
        this.title = title;
        // The view is null until initViews runs, so before that only the field is stored and
        // initWindow applies it later.
        if (titleView != null) titleView.setText(title);
    }

    public void setMessage(String message) {
        this.message = message;
        if (messageView != null) messageView.setText(message);
    }

    public void setButton(String text, ButtonListener buttonListener) {
        this.buttonText = text;
        this.buttonListener = buttonListener;
    }

    @Override
    public int getLayoutId() {
        return ResUtil.getResId("zz_dialog_confirm", "layout", activity);
    }

    @Override
    public void initViews() {
        titleView = findViewById(ResUtil.getResId("zz_tv_dialog_title", "id", activity));
        messageView = findViewById(ResUtil.getResId("zz_tv_dialog_message", "id", activity));
        input = findViewById(ResUtil.getResId("zz_et_dialog_input", "id", activity));
        confirmButton = findViewById(ResUtil.getResId("zz_btn_dialog_confirm", "id", activity));
        cancelButton = findViewById(ResUtil.getResId("zz_btn_dialog_cancel", "id", activity));
    }

    @Override
    public void initWindow() {
        titleView.setText(title);
        messageView.setText(message);
        // A null message hides the view; an empty string still shows an empty one.
        messageView.setVisibility(message == null ? View.GONE : View.VISIBLE);
        // Single-button mode hides cancel and relabels confirm.
        if (buttonListener != null) {
            cancelButton.setVisibility(View.GONE);
            confirmButton.setText(buttonText);
        }
    }

    @Override
    public void bindEvents() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In single-button mode the dialog stays open unless the ButtonListener closes it.
                if (buttonListener != null) {
                    buttonListener.onClick();
                    return;
                }
                dismiss();
                // Dismisses before calling back, and trims the text, so "  ab " arrives as "ab".
                if (listener != null) listener.onConfirm(input.getText().toString().trim());
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Cancel always passes an empty string.
                if (listener != null) listener.onCancel("");
            }
        });
    }
}

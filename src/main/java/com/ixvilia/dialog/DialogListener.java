/*
 * ConfirmDialog sends trimmed input to onConfirm and "" to onCancel.
 */
package com.ixvilia.dialog;

// 对话框结果回调：确认时带上输入的文字，取消时带上说明（可为空串）
public interface DialogListener {
    void onConfirm(String text);

    void onCancel(String text);
}

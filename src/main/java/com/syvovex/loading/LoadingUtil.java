/*
 * Builds and immediately shows a loading dialog with a message; it cannot be cancelled by back or
 * an outside touch, spans the screen width and is centered. By default a background thread closes
 * it after COUNT seconds through closeDialog. createLoadingDialogEternity clears the shared static
 * autoDismiss flag around its call to createLoadingDialog, so that dialog stays until closeDialog
 * is called. closeDialog dismisses a showing dialog, but when the dialog has an owner activity it
 * does so only while that activity is neither finishing nor destroyed.
 */
package com.syvovex.loading;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LoadingUtil {

    /**
     * Read by createLoadingDialog right after show(); true means a timer thread will close the
     * dialog.
     */
    private static boolean autoDismiss = true;
    /**
     * Delay in seconds before the automatic close; with 10 the thread sleeps 10 * 1000 = 10000 ms.
     */
    private static int COUNT = 10;

    public static Dialog createLoadingDialogEternity(Context context, String msg) {
        autoDismiss = false;
        Dialog dialog = createLoadingDialog(context, msg);
        // Set back to true so later plain calls to createLoadingDialog keep closing on their own.
        autoDismiss = true;
        return dialog;
    }

    /**
     * 得到自定义的progressDialog
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dialog_loading, null);// 得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_loading_view);// 加载布局
        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
        tipTextView.setText(msg == null ? "加载中" : msg);// 设置加载信息
        Dialog loadingDialog = new Dialog(context, R.style.MyDialogStyle);// 创建自定义样式dialog
        // Recording the owner lets closeDialog skip dismissal once that activity is finishing or
        // destroyed; a non-Activity context leaves the owner null.
        if (context instanceof Activity) {
            loadingDialog.setOwnerActivity((Activity) context);
        }
        loadingDialog.setCancelable(false);// 不可以用“返回键”取消
        loadingDialog.setCanceledOnTouchOutside(false);// 不能触摸外部
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局

        // The window attributes set the real size: full screen width and a height that wraps the
        // content.
        Window window = loadingDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.PopWindowAnimStyle);
        loadingDialog.show();
        if (autoDismiss) {
            final Dialog finalLoadingDialog = loadingDialog;
            // 超过COUNT秒后自动关闭
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // If the sleep is interrupted, the stack trace is printed and the dialog
                        // is closed early.
                        Thread.sleep(COUNT * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    closeDialog(finalLoadingDialog);
                }
            }).start();
        }
        return loadingDialog;

    }

    public static void closeDialog(Dialog mDialogUtils) {
        Activity ownerActivity = mDialogUtils != null ? mDialogUtils.getOwnerActivity() : null;
        if (ownerActivity != null) {
            if (!ownerActivity.isFinishing() && !ownerActivity.isDestroyed()) {
                if (mDialogUtils != null && mDialogUtils.isShowing()) {
                    mDialogUtils.dismiss();
                }
            }
        } else {
            // Without an owner activity the dialog is dismissed whenever it is showing; a null
            // dialog does nothing.
            if (mDialogUtils != null && mDialogUtils.isShowing()) {
                mDialogUtils.dismiss();
            }
        }
    }
}

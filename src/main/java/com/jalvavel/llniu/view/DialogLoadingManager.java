/*
 * Shows a progress dialog with a message, building the dialog and its view lazily and reusing them
 * until dismissDialog drops the dialog, so the next show builds a fresh one. dialogGravity builds
 * the same dialog in a non-cancelable form without showing it, and a later showLoadingDialog shows
 * that instance.
 */
package com.jalvavel.llniu.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvavel.llniu.student.R;

/**
 * 加载dialog管理类
 */
public class DialogLoadingManager {
    private Dialog mDialog;
    private ProgressBar mProgress;
    private TextView mMsg;

    private Context mContext;

    public DialogLoadingManager(Context context) {
        mContext = context;
    }

    /**
     * 加载数据
     */
    public void showLoadingDialog(String msg, boolean isRotation) {
        if (mDialog == null) {
            mDialog = new Dialog(mContext, R.style.MyDialogStyle);//dialog style 因为dialog有默认的style
            View v = LayoutInflater.from(mContext).inflate(R.layout.translate_dialog, null);
            mDialog.setContentView(v);
            mDialog.setCanceledOnTouchOutside(false);//设置点击dialog外面不能取消dialog
            mProgress = (ProgressBar) v.findViewById(R.id.dialog_progress);
            mMsg = (TextView) v.findViewById(R.id.dialog_msg);
        }
        // While the dialog is showing only the text changes; isRotation applies only when the
        // dialog is about to be shown.
        if (mDialog.isShowing()) {//在显示
            mMsg.setText(msg);
        } else {
            if (isRotation) {
                mProgress.setVisibility(View.VISIBLE);
            } else {
                mProgress.setVisibility(View.GONE);
            }
            mMsg.setText(msg);
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
        }
    }

    /**
     * 关闭dialog
     */
    public void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            // Dropping the instance means the next show inflates a new view; if the dialog was not
            // showing, the instance is kept.
            mDialog = null;
        }
    }

    /**
     * 创建不可取消的dialog，不显示
     */
    public void dialogGravity() {
        // Does nothing when a dialog already exists, so it only takes effect before the first show
        // or after a dismiss.
        if (mDialog == null) {
            mDialog = new Dialog(mContext, R.style.MyDialogStyle);//dialog style 因为dialog有默认的style
            View v = LayoutInflater.from(mContext).inflate(R.layout.translate_dialog, null);
            mDialog.setContentView(v);
            mDialog.setCancelable(false);//点击返回键无反应
            mDialog.setCanceledOnTouchOutside(false);//设置点击dialog外面不能取消dialog
            mProgress = (ProgressBar) v.findViewById(R.id.dialog_progress);
            mMsg = (TextView) v.findViewById(R.id.dialog_msg);
        }
    }
}

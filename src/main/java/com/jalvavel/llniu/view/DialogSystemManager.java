/*
 * Builds a white confirm dialog whose content view is inflated once in the constructor and reused
 * by every dialog instance the manager creates. showLoadingDialog creates a dialog when none
 * exists, fills title and message and shows it; both buttons dismiss it, and the yes button then
 * calls the OnOkClickListener. The set*Button methods change visibility and text on the shared
 * view, so those changes persist across later shows.
 */
package com.jalvavel.llniu.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.student.R;

/**
 * 白色dialog管理类
 */
public class DialogSystemManager implements View.OnClickListener {
    private Dialog mDialog;
    private TextView mTitle;
    private TextView mTitleLine;
    private TextView mMsg;
    private TextView mMsgLine;
    private TextView mNo;
    private TextView mLine;
    private TextView mYes;
    private LinearLayout mButtonLl;
    private Context mContext;
    private View v;

    private OnOkClickListener mListener;

    public void setmListener(OnOkClickListener listener) {
        mListener = listener;
    }

    public DialogSystemManager(Context context) {
        mContext = context;
        initView(context);
    }

    private void initView(Context context) {
        v = LayoutInflater.from(context).inflate(R.layout.dialog_alert_white, null);
        mTitle = (TextView) v.findViewById(R.id.dialog_alert_white_title);
        mMsg = (TextView) v.findViewById(R.id.dialog_alert_white_msg);
        mNo = (TextView) v.findViewById(R.id.dialog_alert_white_no);
        mYes = (TextView) v.findViewById(R.id.dialog_alert_white_yes);
        mTitleLine = (TextView) v.findViewById(R.id.dialog_alert_white_title_line);
        mMsgLine = (TextView) v.findViewById(R.id.dialog_alert_white_msg_line);
        mLine = (TextView) v.findViewById(R.id.dialog_alert_white_botton_line);
        mButtonLl = (LinearLayout) v.findViewById(R.id.dialog_alert_white_botton_ll);
        // Runs once on the shared view, so the width applies to every dialog built from it.
        LinearLayout.LayoutParams mbl = (LinearLayout.LayoutParams) mButtonLl.getLayoutParams(); //取按钮布局当前的布局参数
        mbl.width = BaseActivity.mWidth * 7 / 8;// 宽度设为屏幕宽度的7/8
        mButtonLl.setLayoutParams(mbl);
        mNo.setOnClickListener(this);
        mYes.setOnClickListener(this);
    }

    /**
     * 显示dialog
     */
    public void showLoadingDialog(String t, String m) {
        if (mDialog == null) {
            mDialog = new Dialog(mContext, R.style.MyDialogStyle);//dialog style 因为dialog有默认的style
            // A view can have only one parent; after a dismiss drops the old dialog the view may
            // still be attached to it and has to be removed before it is set again.
            if (v.getParent() != null) {//先从上一个dialog上取下
                ((ViewGroup) v.getParent()).removeView(v);
            }
            mDialog.setContentView(v);
            mDialog.setCanceledOnTouchOutside(false);//设置点击dialog外面不能取消dialog
        }
        // While showing only the message changes; a new title is applied only on a fresh show.
        if (mDialog.isShowing()) {//在显示
            mMsg.setText(m);
        } else {
            mTitle.setText(t);
            mMsg.setText(m);
            // Below Android 6.0 the window is made a system alert window; from M on the window
            // type is left unchanged.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            mDialog.show();
        }
    }

    /**
     * 关闭dialog
     */
    private void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            // Clearing mDialog makes the next show create a new dialog around the same view.
            mDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_alert_white_no:
                dismissDialog();
                break;
            // The dialog is dismissed before the callback runs, so the listener may show it again.
            case R.id.dialog_alert_white_yes:
                dismissDialog();
                if (mListener != null) {
                    mListener.isOk();
                }
                break;
        }
    }

    /**
     * 确定回调
     */
    public interface OnOkClickListener {
        void isOk();
    }

    /**
     * 设置单个按钮
     */
    public void setOneButton(String bt) {
        // Hides the left button and its divider, leaving yes as the only action; an empty text
        // keeps the current label.
        mLine.setVisibility(View.GONE);
        mNo.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(bt)) {
            mYes.setText(bt);
        }
    }

    /**
     * 设置按钮文字，并隐藏标题和消息
     */
    public void setOnlyButton(String bt) {
        // Leaves only the buttons visible; the hidden parts stay hidden for every later show
        // because the view is shared.
        mTitle.setVisibility(View.GONE);
        mMsg.setVisibility(View.GONE);
        mTitleLine.setVisibility(View.GONE);
        mMsgLine.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(bt)) {
            mYes.setText(bt);
        }
    }

    /**
     * 设置按钮文字，并隐藏标题
     *
     * @param bt 确定按钮文字
     */
    public void setNullTypeButton(String bt) {
        mTitle.setVisibility(View.GONE);
        mTitleLine.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(bt)) {
            mYes.setText(bt);
        }
    }

    /**
     * 设置两个按钮文字
     */
    public void setButton(String left, String rigth) {
        // Both labels have to be non-empty; otherwise neither button text changes.
        if (!TextUtils.isEmpty(left) && !TextUtils.isEmpty(rigth)) {
            mNo.setText(left);
            mYes.setText(rigth);
        }
    }
}

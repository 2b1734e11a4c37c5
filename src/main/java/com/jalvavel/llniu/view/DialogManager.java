/*
 * Shows and updates the overlay used while recording. showRecordingDialog builds a new dialog and
 * puts it in the recording state. recording, wantToCancel and tooShort switch the icon, the
 * meter's visibility and the hint. The upDateVoiceLevel overloads drive the meter's drawable level
 * and can show a countdown. Each update does nothing unless the dialog exists and is showing, so
 * calls made after dismissDialog are ignored.
 */
package com.jalvavel.llniu.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvavel.llniu.student.R;

/**
 * 录音时的dialog管理类
 */
public class DialogManager {
    private static final int MAX_LEVEL = 7;//最大音量等级
    private Dialog mDialog;
    private ImageView mIcon;
    private ImageView mVoice;
    private TextView mLabel;
    private Context mContext;

    public DialogManager(Context context) {
        mContext = context;
    }

    /**
     * 显示录音的dialog
     */
    public void showRecordingDialog() {
        // A new Dialog and new views are created on every call.
        mDialog = new Dialog(mContext, R.style.Theme_AudioDialog);
        View v = LayoutInflater.from(mContext).inflate(R.layout.views_dialog_recorder, null);
        mDialog.setContentView(v);
        mIcon = (ImageView) v.findViewById(R.id.views_recorder_icon);
        mVoice = (ImageView) v.findViewById(R.id.views_recorder_voice);
        mLabel = (TextView) v.findViewById(R.id.views_recorder_label);
        mDialog.show();
        // Starts in the recording state, so the swipe-up hint shows at once.
        recording();
    }

    /**
     * 录音中
     */
    public void recording() {
        if (mDialog != null && mDialog.isShowing()) {
            mIcon.setImageResource(R.drawable.views_recorder_mic);
            mVoice.setVisibility(View.VISIBLE);
            mLabel.setText("手指上滑，取消发送");
        }
    }

    /**
     * 想要取消
     */
    public void wantToCancel() {
        if (mDialog != null && mDialog.isShowing()) {
            mIcon.setImageResource(R.drawable.views_recorder_cancel);
            mVoice.setVisibility(View.GONE);
            mLabel.setText("松开手指，取消发送");
        }
    }

    /**
     * 录音时间过短
     */
    public void tooShort() {
        if (mDialog != null && mDialog.isShowing()) {
            mIcon.setImageResource(R.drawable.views_recorder_short);
            mVoice.setVisibility(View.GONE);
            mLabel.setText("录音时间过短");
        }
    }

    public void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            // Set to null so later updates find no dialog.
            mDialog = null;
        }
    }

    /**
     * 更新音量等级(1-7)
     */
    public void upDateVoiceLevel(int level) {
        if (mDialog != null && mDialog.isShowing()) {
            // Drawable levels run from 0 to 10000: level 7 maps to 10000, and level 1 maps to
            // 10000/7 = 1428 after integer division.
            mVoice.setImageLevel(level * 10000 / MAX_LEVEL);
        }
    }

    /**
     * 更新音量等级，并显示剩余秒数
     */
    public void upDateVoiceLevel(int level, int secondsLeft) {
        if (mDialog != null && mDialog.isShowing()) {
            mVoice.setImageLevel(level * 10000 / MAX_LEVEL);
            // The countdown replaces the swipe-up hint; for example, 5 shows "还剩5秒".
            mLabel.setText("还剩" + secondsLeft + "秒");
        }
    }
}

/*
 * Runs a countdown on a TextView. Each tick disables the view and shows the whole seconds left.
 * onFinish restores the text captured when the timer was created and re-enables the view.
 */
package com.jalvavel.llniu.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 获取验证码倒计时：倒计时期间显示剩余秒数且不可点击，结束后恢复原文字。
 * 调用方在请求结束后会再 setEnabled(true)，所以这里用 setClickable 挡住点击。
 */
public class CountDownTimerUtils extends CountDownTimer {

    private TextView mTextView;

    private CharSequence mText;

    /**
     * @param textView          显示倒计时的控件
     * @param millisInFuture    总时长（毫秒）
     * @param countDownInterval 间隔（毫秒）
     */
    public CountDownTimerUtils(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.mTextView = textView;
        // Captured at construction, so the view must already show its normal label before the
        // timer is created.
        this.mText = textView.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mTextView.setEnabled(false);
        mTextView.setClickable(false);
        // Integer division drops the fraction: 59,400 ms left shows 59.
        mTextView.setText(millisUntilFinished / 1000 + "秒后重新获取");
    }

    @Override
    public void onFinish() {
        mTextView.setText(mText);
        mTextView.setEnabled(true);
        mTextView.setClickable(true);
    }
}

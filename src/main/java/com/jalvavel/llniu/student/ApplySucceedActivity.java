/*
 * Reuses the payment-success screen with its own layout, title and code 0x111, and adds one button
 * that opens the user's event list.
 */
package com.jalvavel.llniu.student;

import android.view.View;

/**
 * 活动报名成功：购票界面收到 0x111 后一并关闭
 */
public class ApplySucceedActivity extends PaySussceActivity {

    public ApplySucceedActivity() {
        super(R.layout.activity_apply_succeed, "报名成功", 0x111);
    }

    @Override
    protected void initView() {
        super.initView();
        findViewById(R.id.success_to_event).setOnClickListener(this);
    }

    @Override
    protected void onEventClick(View v) {
        if (v.getId() == R.id.success_to_event) {//跳入活动列表
            // Started for a result with request code 0, so any result comes back to this screen's
            // onActivityResult.
            startActivityForResult(MyEventActivity.class, 0);
        } else {
            super.onEventClick(v);
        }
    }
}

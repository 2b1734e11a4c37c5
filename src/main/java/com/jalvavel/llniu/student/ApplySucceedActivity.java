package com.jalvavel.llniu.student;

/**
 * 活动报名成功：购票界面收到 0x111 后一并关闭
 */
public class ApplySucceedActivity extends PaySussceActivity {

    public ApplySucceedActivity() {
        super(R.layout.activity_apply_succeed, "报名成功", 0x111);
    }
}

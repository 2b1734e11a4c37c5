package com.jalvavel.llniu.student;

import android.view.View;
import android.widget.Button;

import com.jalvavel.llniu.base.BaseActivity;

/**
 * 活动报名成功
 */
public class ApplySucceedActivity extends BaseActivity {
    private Button apply_succeed_finish;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_apply_succeed);
    }

    @Override
    protected void doLogicBeforeInitView() {
        //报名已成功：购票界面收到 0x111 后一并关闭
        setResult(0x111);
    }

    @Override
    protected void initView() {
        initTitles("报名成功", 0, 0);
        apply_succeed_finish = (Button) findViewById(R.id.apply_succeed_finish);
        title_left.setOnClickListener(this);
        apply_succeed_finish.setOnClickListener(this);
    }

    @Override
    protected void doLogicAfterInitView() {

    }

    @Override
    protected void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
            case R.id.apply_succeed_finish:
                finish();
                break;
        }
    }
}

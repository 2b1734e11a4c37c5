package com.jalvavel.llniu.student;

import android.view.View;
import android.widget.Button;

import com.jalvavel.llniu.base.BaseActivity;

/**
 * 支付成功
 */
public class PaySussceActivity extends BaseActivity {
    private Button pay_sussce_finish;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_pay_sussce);
    }

    @Override
    protected void doLogicBeforeInitView() {
        //支付已成功：支付界面收到 273 后一并关闭
        setResult(273);
    }

    @Override
    protected void initView() {
        initTitles("支付成功", 0, 0);
        pay_sussce_finish = (Button) findViewById(R.id.pay_sussce_finish);
        title_left.setOnClickListener(this);
        pay_sussce_finish.setOnClickListener(this);
    }

    @Override
    protected void doLogicAfterInitView() {

    }

    @Override
    protected void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
            case R.id.pay_sussce_finish:
                finish();
                break;
        }
    }
}

/*
 * Confirmation screen that sets its result code as soon as it starts, so the caller receives that
 * code whether the user closes it with the title button or the finish button. Layout, title and
 * code are fixed per instance through the protected constructor, so subclasses can reuse the
 * screen with other values.
 */
package com.jalvavel.llniu.student;

import android.view.View;
import android.widget.Button;

import com.jalvavel.llniu.base.BaseActivity;

/**
 * 支付成功
 */
public class PaySussceActivity extends BaseActivity {
    private Button success_finish;
    private final int layout;
    private final String title;
    private final int doneCode;

    public PaySussceActivity() {
        //支付已成功：支付界面收到 273 后一并关闭
        this(R.layout.activity_pay_sussce, "支付成功", 273);
    }

    /**
     * The public constructor supplies the payment-success layout, title and 273; subclasses pass
     * their own.
     */
    protected PaySussceActivity(int layout, String title, int doneCode) {
        this.layout = layout;
        this.title = title;
        this.doneCode = doneCode;
    }

    @Override
    protected void setContentLayout() {
        setContentView(layout);
    }

    @Override
    protected void doLogicBeforeInitView() {
        // Set before the views exist rather than on a click, so every close path carries the code.
        setResult(doneCode);
    }

    @Override
    protected void initView() {
        initTitles(title, 0, 0);
        success_finish = (Button) findViewById(R.id.success_finish);
        title_left.setOnClickListener(this);
        success_finish.setOnClickListener(this);
    }

    @Override
    protected void doLogicAfterInitView() {

    }

    @Override
    protected void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
            case R.id.success_finish:
                finish();
                break;
        }
    }
}

/*
 * Shows the agreement layout under a title read from string resources. Its only behaviour is the
 * title bar's left button, which closes the screen.
 */
package com.jalvavel.llniu.student;

import android.view.View;

import com.jalvavel.llniu.base.BaseActivity;

/**
 * 用户协议
 */
public class UserAgreementActivity extends BaseActivity {

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_user_agreement);
    }

    @Override
    protected void doLogicBeforeInitView() {

    }

    @Override
    protected void initView() {
        initTitles(getString(R.string.user_agreement_title), 0, 0);
        title_left.setOnClickListener(this);
    }

    @Override
    protected void doLogicAfterInitView() {

    }

    @Override
    protected void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
        }
    }
}

/*
 * Shows a registration-failed notice whose title hides the back arrow, leaving the defeat_submit
 * button as the on-screen way to close the page; pressing it finishes the activity.
 */
package com.jalvavel.llniu.student;

import android.view.View;
import android.widget.Button;

import com.jalvavel.llniu.base.BaseActivity;

public class ApplydefeatedActivity extends BaseActivity {
    private Button defeat_submit;

    @Override
    protected void setContentLayout() {
        this.setContentView(R.layout.activity_applydefeated);
    }

    @Override
    protected void doLogicBeforeInitView() {

    }

    @Override
    protected void initView() {
        initTitles("报名失败", 0, 0);
        defeat_submit = (Button) findViewById(R.id.defeat_submit);
        defeat_submit.setOnClickListener(this);
        // Hidden after initTitles has set up the title bar.
        title_left.setVisibility(View.GONE);
    }

    @Override
    protected void doLogicAfterInitView() {

    }

    @Override
    protected void onEventClick(View v) {

        switch (v.getId()) {

            case R.id.defeat_submit:

                ApplydefeatedActivity.this.finish();
                break;
        }
    }
}

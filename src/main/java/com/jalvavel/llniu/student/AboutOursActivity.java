/*
 * Shows the app's version name under a title bar whose left icon closes the screen.
 */
package com.jalvavel.llniu.student;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.jalvavel.llniu.base.BaseActivity;

/**
 * 关于我们
 */
public class AboutOursActivity extends BaseActivity {
    private TextView about_version;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_about_ours);
    }

    @Override
    protected void doLogicBeforeInitView() {

    }

    @Override
    protected void initView() {
        initTitles(getString(R.string.about_ours_title), 0, 0);
        about_version = (TextView) findViewById(R.id.about_version);
        // initTitles must run first, otherwise title_left is still null when the listener is
        // attached.
        title_left.setOnClickListener(this);
    }

    @Override
    protected void doLogicAfterInitView() {
        //当前版本号
        String versionName = "";
        try {
            // Looks up the app's own package; if the lookup fails, the empty default still lets
            // the text below be formatted, just without a version.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The string resource takes the version name as a format argument.
        about_version.setText(getString(R.string.about_ours_version, versionName));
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

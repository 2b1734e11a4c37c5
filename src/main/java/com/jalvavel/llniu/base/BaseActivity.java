/*
 * Shared base for the app's screens. onCreate adds the screen to a static list of live screens and
 * records the screen size and the derived voice-bar widths. It then calls four abstract hooks in a
 * fixed order. Every click routed here goes to onEventClick, and helpers cover the title bar, a
 * lazily created loading dialog, toasts and starting screens by class. finishAll uses the live
 * list to close every registered screen at once.
 */
package com.jalvavel.llniu.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvavel.llniu.student.R;
import com.jalvavel.llniu.view.DialogLoadingManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有界面的基类：按顺序调用 setContentLayout → doLogicBeforeInitView → initView → doLogicAfterInitView，
 * 点击统一交给 onEventClick。
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * 屏幕宽高
     */
    public static int mWidth;
    public static int mHeight;
    /**
     * 语音条的最短宽度和可增长的最大宽度
     */
    public static int mMinItemWidth;
    public static int mMaxItemWidth;

    /**
     * 存活的界面
     */
    private static List<Activity> liveActivities = new ArrayList<>();

    protected ImageView title_left;
    protected TextView title_name;
    protected TextView title_right;

    private DialogLoadingManager loadingManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the removal in onDestroy; getLiveActivitySize and finishAll read this list.
        liveActivities.add(this);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mWidth = dm.widthPixels;
        mHeight = dm.heightPixels;
        // Recomputed from the current width each time a screen is created; on a 1080-pixel-wide
        // screen the maximum is 756 and the minimum is 172 (172.8 truncated).
        mMaxItemWidth = (int) (mWidth * 0.7f);
        mMinItemWidth = (int) (mWidth * 0.16f);
        // Order matters: initView can find views only after setContentLayout has set the content,
        // and doLogicAfterInitView may use the views that initView found.
        setContentLayout();
        doLogicBeforeInitView();
        initView();
        doLogicAfterInitView();
    }

    @Override
    protected void onDestroy() {
        // Without this removal the static list would keep destroyed screens reachable and count
        // them in getLiveActivitySize.
        liveActivities.remove(this);
        super.onDestroy();
    }

    protected abstract void setContentLayout();

    protected abstract void doLogicBeforeInitView();

    protected abstract void initView();

    protected abstract void doLogicAfterInitView();

    protected abstract void onEventClick(View v);

    @Override
    public void onClick(View v) {
        onEventClick(v);
    }

    /**
     * 标题栏（布局里 include 的 title_layout）。left/right 为左右图标，调用方都传 0（用布局里的默认）
     */
    protected void initTitles(String title, int left, int right) {
        title_left = (ImageView) findViewById(R.id.title_left);
        title_name = (TextView) findViewById(R.id.title_name);
        title_right = (TextView) findViewById(R.id.title_right);
        // All three ids must exist in the current layout; if title_name is missing, findViewById
        // returns null and this call throws.
        title_name.setText(title);
    }

    public static int getLiveActivitySize() {
        return liveActivities.size();
    }

    public static void finishAll() {
        // Iterates over a copy, so screens that remove themselves from the live list cannot
        // disturb the loop; finish only asks each screen to close.
        for (Activity activity : new ArrayList<>(liveActivities)) {
            activity.finish();
        }
    }

    public void showProgressDialog(String msg, boolean showSpinner) {
        // The dialog manager is created on first use and reused afterwards, so calling
        // dismissProgressDialog before any show does nothing.
        if (loadingManager == null) {
            loadingManager = new DialogLoadingManager(this);
        }
        loadingManager.showLoadingDialog(msg, showSpinner);
    }

    public void dismissProgressDialog() {
        if (loadingManager != null) {
            loadingManager.dismissDialog();
        }
    }

    protected void shortToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void startActivity(Class<?> cls) {
        // These overloads only build an explicit intent for the given class; the current screen
        // stays open.
        startActivity(new Intent(this, cls));
    }

    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void startActivityForResult(Class<?> cls, int requestCode) {
        startActivityForResult(new Intent(this, cls), requestCode);
    }

    public void startActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, cls);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }
}

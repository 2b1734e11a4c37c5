/*
 * Leaves horizontal drags to a horizontally scrolling child, such as a header carousel. It stores
 * the touch-down point and refuses to intercept a move whose horizontal distance exceeds its
 * vertical distance. All other events, including equal distances, go through ListView's normal
 * interception.
 */
package com.jalvavel.llniu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 头部带有ViewPager轮播的ListView，横向滑动交给ViewPager处理
 */
public class HeaderListView extends ListView {
    private float mDownX;
    private float mDownY;

    public HeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down point is the reference for every later move in the same gesture.
                mDownX = ev.getX();
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // 横向滑动为主时不拦截，让ViewPager收到事件
                if (Math.abs(ev.getX() - mDownX) > Math.abs(ev.getY() - mDownY)) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}

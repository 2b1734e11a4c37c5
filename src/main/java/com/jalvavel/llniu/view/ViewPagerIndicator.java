/*
 * Builds a row of equal-width title tabs for a ViewPager and draws an underline that follows the
 * pager's scrolling. setVisibleTabCount must come before setTabItemTitles, which divides the
 * screen width by that count. setViewPager then adds a page listener that moves the line on
 * scroll, recolors the titles on selection and passes each event on to an optional listener. A
 * tapped tab uses mViewPager, so setViewPager has to run before any tab is tapped.
 */
package com.jalvavel.llniu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvavel.llniu.student.R;

import java.util.List;

/**
 * ViewPager的标题栏：每个标题一个TextView，下方的横线随页面滑动
 */
public class ViewPagerIndicator extends LinearLayout {
    private int mTabVisibleCount;//可见的tab数量
    private int mTabWidth;//每个tab的宽度
    private float mTranslationX;//横线的偏移
    private Paint mPaint;
    private int mLineHeight;
    private int mColorNormal;
    private int mColorSelected;
    private ViewPager mViewPager;
    private PageOnChangedLinstener mListener;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mColorNormal = getResources().getColor(R.color.text_color);
        mColorSelected = getResources().getColor(R.color.title_color);
        // The line is 2 dp thick, converted to pixels.
        mLineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        mPaint = new Paint();
        mPaint.setColor(mColorSelected);
    }

    /**
     * 页面变化的回调
     */
    public interface PageOnChangedLinstener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public void setOnPageChangeLinstener(PageOnChangedLinstener listener) {
        mListener = listener;
    }

    public void setVisibleTabCount(int count) {
        mTabVisibleCount = count;
    }

    /**
     * 根据标题生成tab
     */
    public void setTabItemTitles(List<String> titles) {
        // Uses the screen width, not this view's width: 1080 / 4 = 270 per tab. The count must be
        // above 0 for the integer division.
        mTabWidth = getResources().getDisplayMetrics().widthPixels / mTabVisibleCount;
        for (int i = 0; i < titles.size(); i++) {
            TextView tv = new TextView(getContext());
            LayoutParams lp = new LayoutParams(mTabWidth, LayoutParams.MATCH_PARENT);
            tv.setLayoutParams(lp);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tv.setTextColor(mColorNormal);
            tv.setText(titles.get(i));
            // A final copy of i for the click listener to capture.
            final int position = i;
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The pager's page listener then moves the line and recolors the tabs.
                    mViewPager.setCurrentItem(position);
                }
            });
            addView(tv);
        }
    }

    /**
     * 绑定ViewPager并选中pos页
     */
    public void setViewPager(ViewPager viewPager, int pos) {
        mViewPager = viewPager;
        // Each call adds another listener to the pager, so this is meant to be called once per
        // pager.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                scroll(position, positionOffset);
                if (mListener != null) {
                    mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                highLightTextView(position);
                if (mListener != null) {
                    mListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mListener != null) {
                    mListener.onPageScrollStateChanged(state);
                }
            }
        });
        // The line and colors are set directly, so the initial state does not wait on the pager's
        // callbacks.
        mViewPager.setCurrentItem(pos);
        highLightTextView(pos);
        scroll(pos, 0);
    }

    /**
     * 横线跟随页面移动
     */
    private void scroll(int position, float offset) {
        // Example: tab width 270, position 1, offset 0.5 gives 405, halfway from tab 1 to tab 2.
        mTranslationX = mTabWidth * (position + offset);
        invalidate();
    }

    private void highLightTextView(int position) {
        // Every child is cast to TextView, so the row must hold only the tabs that
        // setTabItemTitles added.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == position ? mColorSelected : mColorNormal);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after super puts the line on top of the tabs.
        super.dispatchDraw(canvas);
        // 横线宽度为tab的一半，居中
        float left = mTranslationX + mTabWidth / 4f;
        // With tab width 270 and translation 405, the line runs from 472.5 to 607.5 along the
        // bottom edge.
        canvas.drawRect(left, getHeight() - mLineHeight, left + mTabWidth / 2f, getHeight(), mPaint);
    }
}

/*
 * Draws a horizontal recording bar with a dark background, a filled part up to the progress, a
 * thin marker at the minimum progress, and a white head at the progress edge that can blink.
 * Callers give max, min and progress in one unit; each setter only stores the value and redraws,
 * and onDraw scales each value by width / max. Blinking is a Runnable on the view's Handler that
 * toggles the head and reposts itself every 500 ms, until stopFlickr or detaching removes it.
 */
package com.jalvavel.llniu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 录制进度条：已录进度、最短时间的标记，以及闪烁的进度头
 */
public class RecordProgressView extends View {
    private static final int FLICKR_INTERVAL = 500;//闪烁间隔(ms)
    private int mMax;
    private int mMinProgress;
    private int mProgress;
    private boolean mHeadVisible = true;//进度头是否显示
    private int mHeadWidth;
    private Paint mBgPaint;
    private Paint mProgressPaint;
    private Paint mMinPaint;
    private Paint mHeadPaint;
    private Handler mHandler = new Handler();

    private Runnable mFlickrRunnable = new Runnable() {
        @Override
        public void run() {
            mHeadVisible = !mHeadVisible;
            invalidate();
            mHandler.postDelayed(this, FLICKR_INTERVAL);
        }
    };

    public RecordProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 4 dp converted to pixels; at density 2.0 this gives 8 px.
        mHeadWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
        mBgPaint = new Paint();
        mBgPaint.setColor(Color.parseColor("#333333"));
        mProgressPaint = new Paint();
        mProgressPaint.setColor(Color.parseColor("#2DA5F0"));
        mMinPaint = new Paint();
        mMinPaint.setColor(Color.parseColor("#F5A623"));
        mHeadPaint = new Paint();
        mHeadPaint.setColor(Color.WHITE);
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    /**
     * 最短录制时间的位置
     */
    public void setMinProgress(int minProgress) {
        mMinProgress = minProgress;
        invalidate();
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    /**
     * 进度头开始闪烁
     */
    public void startFlickr() {
        // Removing first keeps a repeated start from queuing a second self-reposting runnable,
        // which would double the blink rate.
        mHandler.removeCallbacks(mFlickrRunnable);
        mHandler.postDelayed(mFlickrRunnable, FLICKR_INTERVAL);
    }

    /**
     * 停止闪烁，进度头常亮
     */
    public void stopFlickr() {
        mHandler.removeCallbacks(mFlickrRunnable);
        // Forces the head back on, so stopping during the hidden half of a blink does not leave it
        // hidden.
        mHeadVisible = true;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ends the reposting loop once the view leaves its window.
        mHandler.removeCallbacks(mFlickrRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, height, mBgPaint);
        // The product width * mProgress is an int before the float division. Example: width 600,
        // progress 30, max 60 gives 300.
        float progressX = width * mProgress / (float) mMax;
        canvas.drawRect(0, 0, progressX, height, mProgressPaint);
        float minX = width * mMinProgress / (float) mMax;
        // The minimum marker starts at minX and is half the head width wide.
        canvas.drawRect(minX, 0, minX + mHeadWidth / 2f, height, mMinPaint);
        if (mHeadVisible) {
            canvas.drawRect(progressX, 0, progressX + mHeadWidth, height, mHeadPaint);
        }
    }
}

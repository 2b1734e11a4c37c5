/*
 * Places children left to right and wraps to a new line when the next one would pass the content
 * width. onMeasure and onLayout walk the children in the same order with the same wrap test, so
 * the lines that are measured are the lines that are placed. Both passes cast each child's layout
 * params to MarginLayoutParams, so every child must carry them.
 */
package com.jalvavel.llniu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子View一行放不下时换行；子View带MarginLayoutParams
 */
public class TagLayout extends ViewGroup {

    public TagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Under an UNSPECIFIED spec the size can be 0, which leaves this negative, and then every
        // child after the first starts its own line.
        int maxLineWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();

        int lineWidth = 0;//当前行宽
        int lineHeight = 0;//当前行高
        int width = 0;//最宽的行
        int height = 0;//已完成行的总高

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // The lineWidth > 0 check keeps the first child of a line on it even when it is wider
            // than the line, so no empty line is made. Example: max 300 with widths 120, 120, 100:
            // 240 fits, 340 wraps, and the third child starts line two.
            if (lineWidth > 0 && lineWidth + childWidth > maxLineWidth) {//换行
                width = Math.max(width, lineWidth);
                height += lineHeight;
                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
        }
        // The last line is never closed inside the loop, so its width and height are added here.
        width = Math.max(width, lineWidth) + getPaddingLeft() + getPaddingRight();
        height += lineHeight + getPaddingTop() + getPaddingBottom();

        // resolveSize clamps to the spec: EXACTLY takes the spec size, and AT_MOST takes the
        // smaller of the two.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The right limit is in the view's own coordinates, because child.layout takes positions
        // relative to this view.
        int maxRight = r - l - getPaddingRight();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int lineHeight = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // Here left = padding + line width, so this equals onMeasure's lineWidth + childWidth
            // > maxLineWidth when the final width is the spec size.
            if (left > getPaddingLeft() && left + childWidth > maxRight) {//换行
                left = getPaddingLeft();
                top += lineHeight;
                lineHeight = 0;
            }
            // The margins offset the child inside its slot, while the slot advance below counts
            // both margins.
            int cl = left + lp.leftMargin;
            int ct = top + lp.topMargin;
            child.layout(cl, ct, cl + child.getMeasuredWidth(), ct + child.getMeasuredHeight());
            left += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }
}

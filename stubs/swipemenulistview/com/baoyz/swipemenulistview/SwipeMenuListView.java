/* Stand-in for the SwipeMenuListView library: a ListView whose rows slide left to show the menu the creator builds; written from this app's calls. */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * This stub only drags one row left and snaps it open or shut; the library also offers a swipe
 * direction, swipe and menu-state listeners, and opening or closing a row's menu by position with
 * animation.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /** 返回 false 时菜单收起 */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_SWIPE = 1;    // 横向拖动本行
    private static final int TOUCH_SCROLL = 2;   // 纵向滚动，交给 ListView
    private static final int TOUCH_CLOSING = 3;  // 点在已打开行的内容上：收起，吞掉这次触摸

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private final int mTouchSlop;

    private int mTouchState = TOUCH_NONE;
    private float mDownX;
    private float mDownY;
    private int mStartOffset;
    private SwipeMenuLayout mTouchRow;
    private SwipeMenuLayout mOpenRow;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(new SwipeMenuAdapter(this, adapter));
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    SwipeMenuCreator menuCreator() {
        return mMenuCreator;
    }

    /** 菜单项被点击 */
    void onMenuItemClick(SwipeMenuLayout row, int index) {
        // No null check here: the library treats a missing listener as returning false.
        if (!mOnMenuItemClickListener.onMenuItemClick(row.getPosition(), row.getMenu(), index)) {
            row.setOffset(0);
            if (mOpenRow == row) {
                mOpenRow = null;
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                if (mTouchState == TOUCH_CLOSING) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchState == TOUCH_NONE && checkDirection(ev)) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // 按下已由 onInterceptTouchEvent 记下
            if (mTouchState == TOUCH_CLOSING) {
                return true;
            }
            return super.onTouchEvent(ev);
        }
        if (mTouchState == TOUCH_NONE && action == MotionEvent.ACTION_MOVE) {
            checkDirection(ev);
        }
        if (mTouchState == TOUCH_SWIPE || mTouchState == TOUCH_CLOSING) {
            if (mTouchState == TOUCH_SWIPE && action != MotionEvent.ACTION_CANCEL) {
                mTouchRow.setOffset(mStartOffset + (int) (mDownX - ev.getX()));
            }
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                if (mTouchState == TOUCH_SWIPE) {
                    settle(mTouchRow);
                }
                mTouchState = TOUCH_NONE;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private void startTouch(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mTouchState = TOUCH_NONE;
        mTouchRow = rowAt((int) mDownX, (int) mDownY);
        if (mOpenRow != null && !mOpenRow.isOpen()) {
            mOpenRow = null;
        }
        if (mOpenRow != null) {
            if (mOpenRow != mTouchRow) {
                mOpenRow.setOffset(0);
                mOpenRow = null;
            } else if (!mOpenRow.isOnMenu(mDownX - mOpenRow.getLeft())) {
                mOpenRow.setOffset(0);
                mOpenRow = null;
                mTouchState = TOUCH_CLOSING;
            }
        }
        mStartOffset = mTouchRow != null ? mTouchRow.getOffset() : 0;
    }

    /** 判断手势方向；横向超过 touch slop 时开始拖动本行，返回 true */
    private boolean checkDirection(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        float dy = Math.abs(ev.getY() - mDownY);
        if (dy > mTouchSlop && dy >= dx) {
            mTouchState = TOUCH_SCROLL;
            return false;
        }
        if (mTouchRow == null || dx <= mTouchSlop || dx <= dy) {
            return false;
        }
        mTouchState = TOUCH_SWIPE;
        getParent().requestDisallowInterceptTouchEvent(true);
        // ListView 自己不再处理这次触摸（按下状态、长按、点击）
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        return true;
    }

    /** 松手：拉出超过菜单一半宽度则完全打开，否则收起 */
    private void settle(SwipeMenuLayout row) {
        // Only the dragged distance decides here; the library's row also opens on a quick fling
        // shorter than half the menu.
        if (row.getOffset() * 2 >= row.getMenuWidth()) {
            row.setOffset(row.getMenuWidth());
            mOpenRow = row;
        } else {
            row.setOffset(0);
            if (mOpenRow == row) {
                mOpenRow = null;
            }
        }
    }

    private SwipeMenuLayout rowAt(int x, int y) {
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return null;
        }
        return (SwipeMenuLayout) getChildAt(position - getFirstVisiblePosition());
    }
}

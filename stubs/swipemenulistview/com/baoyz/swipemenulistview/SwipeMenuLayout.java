/* Stand-in for the SwipeMenuListView library: one list row holding the app's row view with its menu to the right; sliding left shows the menu. */
package com.baoyz.swipemenulistview;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Rows here jump straight to each offset with no animation and open only from the right; the
 * library's row scrolls open and shut with a Scroller and can open from either side.
 */
final class SwipeMenuLayout extends FrameLayout {

    private final SwipeMenuListView mListView;
    private final SwipeMenu mMenu = new SwipeMenu();
    private final LinearLayout mMenuView;
    private View mContent;
    private int mMenuWidth;
    private int mOffset;
    private int mPosition;

    /** 菜单由列表的 creator 生成，每一项是一个带标题的 TextView */
    SwipeMenuLayout(SwipeMenuListView listView) {
        super(listView.getContext());
        mListView = listView;
        setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        listView.menuCreator().create(mMenu);
        mMenuView = new LinearLayout(getContext());
        List<SwipeMenuItem> items = mMenu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            SwipeMenuItem item = items.get(i);
            mMenuView.addView(createItemView(item, i),
                    new LinearLayout.LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
            mMenuWidth += item.getWidth();
        }
        addView(mMenuView, new FrameLayout.LayoutParams(mMenuWidth, ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.RIGHT));
    }

    /** 放入第 position 行的内容，菜单收起 */
    void bind(int position, View content) {
        mPosition = position;
        if (content != mContent) {
            if (mContent != null) {
                removeView(mContent);
            }
            addView(content, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    content.getLayoutParams().height));
            mContent = content;
        }
        setOffset(0);
    }

    /**
     * Each item is a bare TextView here, while the library's menu item view can also show an icon
     * with the title.
     */
    private View createItemView(SwipeMenuItem item, final int index) {
        TextView view = new TextView(getContext());
        view.setBackground(item.getBackground());
        view.setGravity(Gravity.CENTER);
        view.setText(item.getTitle());
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
        view.setTextColor(item.getTitleColor());
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListView.onMenuItemClick(SwipeMenuLayout.this, index);
            }
        });
        return view;
    }

    /** 内容左移 offset 像素，菜单随之从右边露出（0 到菜单宽度之间） */
    void setOffset(int offset) {
        mOffset = Math.max(0, Math.min(offset, mMenuWidth));
        mContent.setTranslationX(-mOffset);
        mMenuView.setTranslationX(mMenuWidth - mOffset);
    }

    int getOffset() {
        return mOffset;
    }

    int getMenuWidth() {
        return mMenuWidth;
    }

    boolean isOpen() {
        return mOffset > 0;
    }

    /** x 为本行内的横坐标 */
    boolean isOnMenu(float x) {
        return x >= getWidth() - mOffset;
    }

    View getContent() {
        return mContent;
    }

    SwipeMenu getMenu() {
        return mMenu;
    }

    int getPosition() {
        return mPosition;
    }
}

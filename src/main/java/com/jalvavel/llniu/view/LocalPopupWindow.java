/*
 * Drop-down popup that lists region options as rows, each 44dp high, in a 120dp-wide window; all
 * rows are built once in the constructor. Tapping a row reports its index and text to the listener
 * and then dismisses the popup, so a listener must be set before any tap. showNormal recolours the
 * rows to mark one as selected.
 */
package com.jalvavel.llniu.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvavel.llniu.student.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 地区选择的下拉弹窗
 */
public class LocalPopupWindow extends PopupWindow {
    /**
     * Rows are kept in the same order as the options, so an index here matches the option index
     * used by showNormal and the listener.
     */
    private List<TextView> mItems = new ArrayList<>();
    private int mColorNormal;
    private int mColorSelected;
    private OnCurseSelectedListener mListener;

    public LocalPopupWindow(Context context, final List<String> options) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.views_popup_local, null);
        LinearLayout list = (LinearLayout) contentView.findViewById(R.id.views_local_list);
        mColorNormal = context.getResources().getColor(R.color.text_color);
        mColorSelected = context.getResources().getColor(R.color.title_color);
        // 44dp converted to pixels for the screen density; for example, density 2.0 gives 88 px.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44,
                context.getResources().getDisplayMetrics());
        for (int i = 0; i < options.size(); i++) {
            TextView tv = new TextView(context);
            tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tv.setTextColor(mColorNormal);
            tv.setText(options.get(i));
            // The loop index is copied to a final local so the anonymous listener can capture it.
            final int index = i;
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The name is read from the options list when the row is tapped.
                    mListener.onSelected(index, options.get(index));
                    dismiss();
                }
            });
            list.addView(tv);
            mItems.add(tv);
        }
        setContentView(contentView);
        setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120,
                context.getResources().getDisplayMetrics()));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, outside-touchable and a transparent background together let a tap outside or
        // the back key close the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    public interface OnCurseSelectedListener {
        void onSelected(int index, String name);
    }

    public void setOnCurseSelectedListener(OnCurseSelectedListener listener) {
        mListener = listener;
    }

    /**
     * 标记当前选中的条目
     */
    public void showNormal(int index) {
        for (int i = 0; i < mItems.size(); i++) {
            // An index outside the list, such as -1, leaves every row in the normal colour.
            mItems.get(i).setTextColor(i == index ? mColorSelected : mColorNormal);
        }
    }

    /**
     * 在anchor下方显示
     */
    public void showPopupWindow(View anchor) {
        // Opens below the anchor, aligned to its left edge.
        showAsDropDown(anchor);
    }
}

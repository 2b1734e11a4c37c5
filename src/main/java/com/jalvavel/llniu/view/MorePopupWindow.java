/*
 * Popup with a report row and a delete row from the views_popup_more layout. Both rows route to
 * this class's onClick, which passes the tapped row's text to the listener as the key. A tap does
 * not dismiss the popup here, and a listener must be set before any tap.
 */
package com.jalvavel.llniu.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvavel.llniu.student.R;

/**
 * 更多操作弹窗："举报"和"删除"
 */
public class MorePopupWindow extends PopupWindow implements View.OnClickListener {
    private OnDialogItemListener mListener;

    public MorePopupWindow(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.views_popup_more, null);
        contentView.findViewById(R.id.views_more_report).setOnClickListener(this);
        contentView.findViewById(R.id.views_more_delete).setOnClickListener(this);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // The transparent background together with outside touch lets a tap outside dismiss the
        // popup.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    public interface OnDialogItemListener {
        void onItemClick(String key);
    }

    public void setOnDialogItemListener(OnDialogItemListener listener) {
        mListener = listener;
    }

    public void showPopup(View anchor) {
        showAsDropDown(anchor);
    }

    /**
     * The cast to TextView means only TextViews can be registered as rows here.
     */
    @Override
    public void onClick(View v) {
        // 条目的文字就是回调的key
        mListener.onItemClick(((TextView) v).getText().toString());
    }
}

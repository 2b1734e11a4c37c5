/*
 * Bottom-anchored choice dialog. showRecordingDialog inflates the layout, sets the title and adds
 * one 48dp row per item in list order. It then pins the window to the bottom at full width and
 * shows it. A tap passes the row's position to the listener without closing the dialog, so the
 * caller closes it with dismissDialog. mDialog is assigned only in showRecordingDialog, so it must
 * be called before dismissDialog.
 */
package com.jalvavel.llniu.view;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvavel.llniu.student.R;

import java.util.List;

/**
 * 底部选择dialog，每个条目一行，点击回调位置（包括"取消"）
 */
public class PhotoDialog {
    private Context mContext;
    private Dialog mDialog;
    private OnDialogItemListener mListener;

    public PhotoDialog(Context context) {
        mContext = context;
    }

    public interface OnDialogItemListener {
        void onItemClick(int position);
    }

    public void setOnDialogItemListener(OnDialogItemListener listener) {
        mListener = listener;
    }

    /**
     * 显示标题和条目
     */
    public void showRecordingDialog(String title, List<String> items) {
        // A new Dialog is built on every call.
        mDialog = new Dialog(mContext, R.style.MyDialogStyle);
        View v = LayoutInflater.from(mContext).inflate(R.layout.views_dialog_photo, null);
        TextView titleView = (TextView) v.findViewById(R.id.views_photo_title);
        LinearLayout itemsView = (LinearLayout) v.findViewById(R.id.views_photo_items);
        titleView.setText(title);
        // 48dp converted to pixels for the screen density.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                mContext.getResources().getDisplayMetrics());
        for (int i = 0; i < items.size(); i++) {
            TextView tv = new TextView(mContext);
            tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setTextColor(mContext.getResources().getColor(R.color.text_color));
            tv.setText(items.get(i));
            // The position is the item's index in the list. For example, with ["拍照", "相册", "取消"],
            // tapping 取消 reports 2.
            final int position = i;
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClick(position);
                }
            });
            itemsView.addView(tv);
        }
        mDialog.setContentView(v);
        // Window gravity and size are set after the content and before show(); full width makes
        // the dialog span the screen.
        Window window = mDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.show();
    }

    public void dismissDialog() {
        mDialog.dismiss();
    }
}

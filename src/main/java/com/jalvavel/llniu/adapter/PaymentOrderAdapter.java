/*
 * Lists the class slots of a pending-payment order, one row per PayOrderInfo.ClasslistBean,
 * showing a weekday label, the begin time text and a user hour count. Data arrives through
 * setDatas or addDatas. getView binds each row through a self-tagging ViewHolder, and getWeek
 * turns the day index into the label.
 */
package com.jalvavel.llniu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvavel.llniu.beans.PayOrderInfo;
import com.jalvavel.llniu.student.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 待支付
 */
public class PaymentOrderAdapter extends BaseAdapter {

    private List<PayOrderInfo.ClasslistBean> mDatas;

    private LayoutInflater inflater;

    private Context mContext;
    /**
     * Overwritten by every getView call; after a bind it holds the most recently bound bean, not
     * any particular row.
     */
    private PayOrderInfo.ClasslistBean classlistBean;

    public PaymentOrderAdapter(Context mContext) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
        mDatas = new ArrayList<>();
    }

    /**
     * Clears, then copies; a null list throws from addAll after the old rows are gone, so the list
     * is left empty and no redraw is signalled.
     */
    public void setDatas(List<PayOrderInfo.ClasslistBean> data) {
        mDatas.clear();
        mDatas.addAll(data);
        notifyDataSetChanged();
    }

    public void addDatas(List<PayOrderInfo.ClasslistBean> data) {
        mDatas.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        TextView week;
        TextView begin;
        TextView hour;

        public ViewHolder(View view) {
            week = (TextView) view.findViewById(R.id.item_my_indent_week);
            begin = (TextView) view.findViewById(R.id.item_my_indent_begin_time);
            hour = (TextView) view.findViewById(R.id.item_my_indent_hour);
            view.setTag(this);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only fresh inflations build a holder; the constructor's setTag is what lets the getTag
        // cast below work for reused views.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_my_indent_times, parent, false);
            // the holder attaches itself to the view as its tag
            new ViewHolder(convertView);
        }
        final ViewHolder holder = (ViewHolder) convertView.getTag();

        classlistBean = mDatas.get(position);
        holder.week.setText(getWeek(classlistBean.getDay_index()));
        holder.begin.setText(classlistBean.getBegin_time());
        // Appends the unit to the raw value, so user hours "2" shows as "2课时".
        holder.hour.setText(classlistBean.getUser_hours() + "课时");

        return convertView;
    }

    /**
     * Maps a day-index string to a weekly label: "1" to "6" give Monday to Saturday and "0" gives
     * Sunday, so "3" yields 每周三; any other string yields an empty label, and null throws because a
     * String switch dereferences its value.
     */
    private String getWeek(String i) {
        String week = "";
        switch (i) {
            case "1":
                week = "每周一";
                break;
            case "2":
                week = "每周二";
                break;
            case "3":
                week = "每周三";
                break;
            case "4":
                week = "每周四";
                break;
            case "5":
                week = "每周五";
                break;
            case "6":
                week = "每周六";
                break;
            case "0":
                week = "每周日";
                break;
        }
        return week;
    }
}

/*
 * Backs a list of MyCourseDetailInfo.ClasslistBean class slots in item_curse_detail_class_time
 * rows, showing a weekday label, the begin time and a 课时 count. setDatas replaces and addDatas
 * appends to the adapter's own list before notifying. Each row's change button calls the
 * UpdateListener registered through setmListener with that row's bean; if no listener has been
 * set, the tap does nothing.
 */
package com.jalvavel.llniu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvavel.llniu.beans.MyCourseDetailInfo;
import com.jalvavel.llniu.student.R;

import java.util.ArrayList;
import java.util.List;

public class MyCourseDetailTimeAdapter extends BaseAdapter {
    /**
     * Optional, and read at click time, so a listener set after rows are bound still receives
     * later taps.
     */
    private UpdateListener mListener;

    /**
     * 点击监听接口
     *
     * @param mListener
     */
    public void setmListener(UpdateListener mListener) {
        this.mListener = mListener;
    }

    private LayoutInflater inflater;
    private List<MyCourseDetailInfo.ClasslistBean> mDatas;

    public MyCourseDetailTimeAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        mDatas = new ArrayList<>();
    }

    public void setDatas(List<MyCourseDetailInfo.ClasslistBean> data) {
        mDatas.clear();
        mDatas.addAll(data);
        notifyDataSetChanged();
    }

    public void addDatas(List<MyCourseDetailInfo.ClasslistBean> data) {
        mDatas.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public MyCourseDetailInfo.ClasslistBean getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.item_curse_detail_class_time, parent, false);
            holder.time1 = (TextView) convertView.findViewById(R.id.item_curse_detail_class_time1);
            holder.time2 = (TextView) convertView.findViewById(R.id.item_curse_detail_class_time2);
            holder.time3 = (TextView) convertView.findViewById(R.id.item_curse_detail_class_time3);
            holder.update = (TextView) convertView.findViewById(R.id.item_curse_detail_class_time_change);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final MyCourseDetailInfo.ClasslistBean bean = mDatas.get(position);
        if (bean != null) {
            // getDay_index goes through getWeek, which maps "0" through "6" to weekday labels.
            holder.time1.setText(getWeek(bean.getDay_index()));
            holder.time2.setText(bean.getBegin_time());
            holder.time3.setText(bean.getInclude_hours() + "课时");

            // A new listener is attached on every bind so the bean passed to update is the one the
            // row currently shows.
            holder.update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null)
                        mListener.update(bean);
                }
            });
        }
        return convertView;
    }

    private class ViewHolder {
        TextView time1, time2, time3, update;
    }

    /**
     * Maps "1" through "6" to the Monday through Saturday labels and "0" to Sunday, so "3" gives
     * 每周三; any other string gives an empty label. A null argument throws NullPointerException,
     * because switching on a String calls its hashCode.
     */
    private String getWeek(String week) {
        String result = "";
        switch (week) {
            case "1":
                result = "每周一";
                break;
            case "2":
                result = "每周二";
                break;
            case "3":
                result = "每周三";
                break;
            case "4":
                result = "每周四";
                break;
            case "5":
                result = "每周五";
                break;
            case "6":
                result = "每周六";
                break;
            case "0":
                result = "每周日";
                break;
        }
        return result;
    }

    /**
     * 修改课程
     */
    public interface UpdateListener {
        /**
         * Receives the bean of the row whose change button was tapped.
         */
        void update(MyCourseDetailInfo.ClasslistBean classBean);
    }

}

/*
 * Backs a list of MyCourseRecordInfo records in item_curse_detail rows, showing the course name,
 * the length in 课时 and the begin time, with the hours view hidden. setDatas replaces and addDatas
 * appends to the adapter's own list before notifying, and getView reuses recycled rows through a
 * tag-stored ViewHolder. getCourseData splits a space-separated date and time and builds a
 * start-end range from an hour count.
 */
package com.jalvavel.llniu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvavel.llniu.beans.MyCourseRecordInfo;
import com.jalvavel.llniu.student.R;

import java.util.ArrayList;
import java.util.List;

public class MyCourseDetailAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<MyCourseRecordInfo> mDatas;

    public MyCourseDetailAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        mDatas = new ArrayList<>();
    }

    public void setDatas(List<MyCourseRecordInfo> data) {
        mDatas.clear();
        mDatas.addAll(data);
        notifyDataSetChanged();
    }

    public void addDatas(List<MyCourseRecordInfo> data) {
        mDatas.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public MyCourseRecordInfo getItem(int position) {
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
            convertView = inflater.inflate(R.layout.item_curse_detail, parent, false);
            holder.className = (TextView) convertView.findViewById(R.id.item_curse_detail_name);
            holder.hour = (TextView) convertView.findViewById(R.id.item_curse_detail_hour);
            holder.hours = (TextView) convertView.findViewById(R.id.item_curse_detail_hours);
            holder.data = (TextView) convertView.findViewById(R.id.item_curse_detail_data);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final MyCourseRecordInfo bean = mDatas.get(position);
        if (bean != null) {

            holder.className.setText(bean.getCourse_name());
            // The time length is shown as given with the 课时 suffix appended; no parsing happens
            // here.
            holder.hour.setText(bean.getTime_length() + "课时");
            // Hidden on every bind, so this view never shows in these rows.
            holder.hours.setVisibility(View.GONE);
            holder.data.setText(bean.getBegin_time());
        }
        return convertView;
    }

    private class ViewHolder {
        TextView hour, hours, data, className;
    }

    /**
     * Expects time as two space-separated parts, the second being HH:MM, and length as whole
     * hours. result[0] is the first part, and result[1] adds length to the hour only: a second
     * part of 09:30 with length "2" gives 09:30-11:30. Minutes are copied unchanged, and a missing
     * space or non-integer input throws.
     */
    private String[] getCourseData(String time, String length) {
        String[] result = new String[2];
        int lengthHours = Integer.parseInt(length);
        String timeArr[] = time.split(" ");
        String[] hours = timeArr[1].split(":");
        result[1] = timeArr[1] + "-" + (Integer.parseInt(hours[0]) + lengthHours) + ":" + hours[1];

        result[0] = timeArr[0];
        return result;
    }
}

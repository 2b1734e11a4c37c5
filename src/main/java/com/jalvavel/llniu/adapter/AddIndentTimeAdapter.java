/*
 * Shows a list of scheduled class times, one row per ClasslistBean with weekday label, start time
 * and lesson count. setDatas replaces the backing list and addDatas appends to it, and both
 * refresh the view. getView reuses rows through a tag-stored ViewHolder and turns the bean's day
 * index into a label with getWeek.
 */
package com.jalvavel.llniu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvavel.llniu.beans.MyCourseDetailInfo;
import com.jalvavel.llniu.student.R;

import java.util.ArrayList;
import java.util.List;

public class AddIndentTimeAdapter extends BaseAdapter {

    private List<MyCourseDetailInfo.ClasslistBean> mDatas;
    private UpdateListener mListener;
    private LayoutInflater inflater;

    public void setmListener(UpdateListener listener) {
        this.mListener = listener;
    }
    public AddIndentTimeAdapter(Context mContext) {
        this.inflater = LayoutInflater.from(mContext);
        mDatas = new ArrayList<>();
    }

    public void setDatas(List<MyCourseDetailInfo.ClasslistBean> datas) {
        mDatas.clear();
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    public void addDatas(List<MyCourseDetailInfo.ClasslistBean> datas) {
        mDatas.addAll(datas);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            mViewHolder = new ViewHolder();

            // Inflating against parent with attachToRoot false gives the row the list's layout
            // params without adding it to the parent.
            convertView = inflater.inflate(R.layout.item_curse_detail_class_time, parent, false);
            mViewHolder.time1 = (TextView) convertView.findViewById(R.id.item_curse_detail_class_time1);
            mViewHolder.time2 = (TextView) convertView.findViewById(R.id.item_curse_detail_class_time2);
            mViewHolder.time3 = (TextView) convertView.findViewById(R.id.item_curse_detail_class_time3);
            mViewHolder.update = (TextView) convertView.findViewById(R.id.item_curse_detail_class_time_change);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        final MyCourseDetailInfo.ClasslistBean bean = mDatas.get(position);
        // A null entry leaves the recycled row showing whatever it last held.
        if (bean != null) {
            // Color #333333 and size 16 are applied on every bind, so every shown row gets the
            // same text style whether it was just inflated or recycled.
            mViewHolder.time1.setTextColor(Color.parseColor("#333333"));
            mViewHolder.time1.setTextSize(16);
            mViewHolder.time2.setTextColor(Color.parseColor("#333333"));
            mViewHolder.time2.setTextSize(16);
            mViewHolder.time3.setTextColor(Color.parseColor("#333333"));
            mViewHolder.time3.setTextSize(16);
            mViewHolder.time1.setText(getWeek(bean.getDay_index()));
            mViewHolder.time2.setText(bean.getBegin_time());
            mViewHolder.time3.setText(bean.getInclude_hours() + "课时");
            // The layout's change control is hidden on each bound row.
            mViewHolder.update.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class ViewHolder {
        TextView time1;
        TextView time2;
        TextView time3;
        TextView update;
    }

    /**
     * Maps the day index string to a weekly label: "1" to "6" give the weekday labels in order and
     * "0" gives the Sunday label, so "3" yields 每周三. Any other value falls through the switch and
     * returns the empty string, which setText then shows as a blank field.
     */
    private String getWeek(String i) {
        String myWeek = "";
        switch (i) {
            case "1":
                myWeek = "每周一";
                break;
            case "2":
                myWeek = "每周二";
                break;
            case "3":
                myWeek = "每周三";
                break;
            case "4":
                myWeek = "每周四";
                break;
            case "5":
                myWeek = "每周五";
                break;
            case "6":
                myWeek = "每周六";
                break;
            case "0":
                myWeek = "每周日";
                break;
        }
        return myWeek;
    }

    /**
     * Callback interface taking a row's bean; an instance is stored through setmListener.
     */
    public interface UpdateListener {
        void update(MyCourseDetailInfo.ClasslistBean bean);

    }
}

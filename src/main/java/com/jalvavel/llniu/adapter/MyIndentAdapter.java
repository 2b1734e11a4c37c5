/*
 * Feeds a list view with order rows showing the date, the course name, the hour count with a 课时
 * suffix, the amount with a ¥ prefix, and a status title whose text also picks its color. setDatas
 * replaces the internal list and addDatas appends to it. getView binds one row, building a
 * ViewHolder on first inflation and reading it back from the view's tag afterwards.
 */
package com.jalvavel.llniu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvavel.llniu.beans.MyIndentInfo;
import com.jalvavel.llniu.student.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;

/**
 * 我的订单
 */
public class MyIndentAdapter extends BaseAdapter {

    private List<MyIndentInfo> mDatas;
    private LayoutInflater inflater;

    private org.xutils.image.ImageOptions mImageOptions;

    public MyIndentAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        mDatas = new ArrayList<>();

        mImageOptions = new org.xutils.image.ImageOptions.Builder()
                .setUseMemCache(true) // 设置使用缓存默认是true  
                .setFailureDrawableId(R.drawable.default_1) // 加载失败后显示的图片  
                .setLoadingDrawableId(R.drawable.default_1) // 加载中默认显示图片资源  
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)// 设置居中显示  
                .setAutoRotate(true).build();
    }

    /**
     * Copies the given elements into the internal list and redraws; the caller's list object is
     * not kept.
     */
    public void setDatas(List<MyIndentInfo> data) {
        mDatas.clear();
        mDatas.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Appends to the existing rows, such as a further page; nothing is deduplicated.
     */
    public void addDatas(List<MyIndentInfo> data) {
        mDatas.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    /**
     * Returns the typed bean so callers need no cast; an out-of-range position throws from the
     * list.
     */
    @Override
    public MyIndentInfo getItem(int position) {
        return mDatas.get(position);
    }

    /**
     * The position doubles as the id, so ids are not tied to a particular order.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows get their TextViews looked up once and stored as the tag; reused rows take the
        // holder back from the tag, so both branches leave holder set before binding.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_my_indent, parent, false);
            holder.date = (TextView) convertView.findViewById(R.id.item_my_indent_date);
            holder.course = (TextView) convertView.findViewById(R.id.item_my_indent_course);
            holder.time = (TextView) convertView.findViewById(R.id.item_my_indent_time);
            holder.money = (TextView) convertView.findViewById(R.id.item_my_indent_money);
            holder.state = (TextView) convertView.findViewById(R.id.item_my_indent_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final MyIndentInfo bean = mDatas.get(position);

        // A null element leaves the reused row showing its previous content.
        if (bean != null) {

            holder.date.setText(bean.getOrder_time());
            holder.course.setText(bean.getCourse_name());
            // Values are joined as text, so an hour count of 12 shows as "12课时" and an order money
            // of 99.5 shows as "¥99.5".
            holder.time.setText(bean.getHour_count() + "课时");
            holder.money.setText("¥" + bean.getOrder_money());
            holder.state.setText(bean.getStatetitle());
            // Switching on the title throws if it is null; titles other than the four listed keep
            // the color the reused TextView already had.
            switch (bean.getStatetitle()) {

                case "已支付":
                    holder.state.setTextColor(Color.parseColor("#04be02"));
                    break;
                case "待支付":
                    holder.state.setTextColor(Color.parseColor("#fe525d"));
                    break;
                case "退款中":
                    holder.state.setTextColor(Color.parseColor("#239ded"));
                    break;
                case "已退款":
                    holder.state.setTextColor(Color.parseColor("#999999"));
                    break;

            }

        }
        return convertView;
    }

    private class ViewHolder {
        ImageView img;
        TextView code;
        TextView date;
        TextView course;
        TextView time;
        TextView money;
        TextView state;
    }


}

/*
 * Shows course ratings as list rows, each with a course name, a teacher name and a circular head
 * image loaded through xUtils. Lists come in through setDatas or addDatas. getView creates or
 * reuses a ViewHolder kept in the row's tag before binding the bean at that position.
 */
package com.jalvavel.llniu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvavel.llniu.beans.RatedInfo;
import com.jalvavel.llniu.student.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 评价
 */
public class RatedAdapter extends BaseAdapter {

    private List<RatedInfo> mDatas;
    private LayoutInflater inflater;

    private org.xutils.image.ImageOptions mImageOptions;

    public RatedAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        mDatas = new ArrayList<>();

        // Shared by every row: images are cropped into a circle and cached in memory, with
        // default_0 shown while loading and after a failed load.
        mImageOptions = new org.xutils.image.ImageOptions.Builder()
                .setCircular(true)
                .setUseMemCache(true) // 设置使用缓存默认是true  
                .setFailureDrawableId(R.drawable.default_0) // 加载失败后显示的图片  
                .setLoadingDrawableId(R.drawable.default_0) // 加载中默认显示图片资源  
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)// 设置居中显示  
                .setAutoRotate(true).build();
    }

    /**
     * Replaces the rows with a copy of the given elements and redraws.
     */
    public void setDatas(List<RatedInfo> data) {
        mDatas.clear();
        mDatas.addAll(data);
        notifyDataSetChanged();
    }

    public void addDatas(List<RatedInfo> data) {
        mDatas.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public RatedInfo getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // On first inflation the three views are found and saved as the tag; on reuse, the tag
        // supplies them.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_myself_rated, parent, false);
            holder.className = (TextView) convertView.findViewById(R.id.item_myself_rated_class_name);
            holder.studentName = (TextView) convertView.findViewById(R.id.item_myself_rated_student_name);
            holder.img = (ImageView) convertView.findViewById(R.id.item_myself_rated_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RatedInfo bean = mDatas.get(position);

        // A null bean skips binding, leaving the reused row's old text and image.
        if (bean != null) {
            holder.className.setText(bean.getCourse_name());
            // The teacher's name goes into the view held as studentName.
            holder.studentName.setText(bean.getTeacher_name());

            // The image address is a fixed base address followed by the bean's head image path;
            // bind loads it asynchronously into this row's ImageView using the shared options.
            x.image().bind(holder.img, "http://app.example/" + bean.getHead_image(), mImageOptions);
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView img;
        TextView className;
        TextView studentName;
    }


}

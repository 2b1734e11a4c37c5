/*
 * Backs a list of MyCourseInfo entries in item_myself_course rows, showing the course name, a
 * teacher line and a course image loaded through xUtils. setDatas replaces and addDatas appends to
 * the adapter's own list, each followed by notifyDataSetChanged. getView reuses recycled rows
 * through a ViewHolder kept in the view tag.
 */
package com.jalvavel.llniu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvavel.llniu.beans.MyCourseInfo;
import com.jalvavel.llniu.student.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class MyCourseAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<MyCourseInfo> mDatas;
    private ImageOptions mImageOptions;

    public MyCourseAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        mDatas = new ArrayList<>();
        // Built once for all rows with no fixed size or circular crop, unlike the avatar options
        // in the ask adapters; default_1 is shown while loading and on failure, and the image is
        // center-cropped.
        mImageOptions = new ImageOptions.Builder()
                .setUseMemCache(true).setFailureDrawableId(R.drawable.default_1)
                .setLoadingDrawableId(R.drawable.default_1)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setAutoRotate(true).build();
    }

    public void setDatas(List<MyCourseInfo> data) {
        mDatas.clear();
        mDatas.addAll(data);
        notifyDataSetChanged();
    }

    public void addDatas(List<MyCourseInfo> data) {
        mDatas.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public MyCourseInfo getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are found only when a row is first inflated; recycled rows reuse the holder
        // from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_myself_course, parent, false);
            holder.className = (TextView) convertView.findViewById(R.id.item_myself_course_class_name);
            holder.teacherName = (TextView) convertView.findViewById(R.id.item_myself_course_teacher_name);
            holder.img = (ImageView) convertView.findViewById(R.id.item_myself_course_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final MyCourseInfo bean = mDatas.get(position);
        if (bean != null) {
            holder.className.setText(bean.getCourse_name());
            // The teacher name is appended to a literal label, so a null name shows as that label
            // followed by "null".
            holder.teacherName.setText("上课老师：" + bean.getTeacher_name());

            // The image URL is the fixed server prefix followed by getCourse_image.
            x.image().bind(holder.img, "http://app.tutor.example/" + bean.getCourse_image(), mImageOptions);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView className, teacherName;
        ImageView img;
    }
}

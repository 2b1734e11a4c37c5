/*
 * Lists courses with a name, a form, target users and an image, bound from CourseInfo entries.
 * setDatas replaces the list and addDatas appends to it, each followed by notifyDataSetChanged.
 * getView inflates item_course once per recycled view and refills it through a ViewHolder that
 * tags itself on the view.
 */
package com.jalvavel.llniu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvavel.llniu.beans.CourseInfo;
import com.jalvavel.llniu.student.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class CourseAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;

    private List<CourseInfo> mDatas;

    private ImageOptions mImageOptions;

    public CourseAdapter(Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
        mDatas = new ArrayList<>();
        mImageOptions = new ImageOptions.Builder()
                .setUseMemCache(true)
                .setFailureDrawableId(R.drawable.default_1)
                .setLoadingDrawableId(R.drawable.default_1)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setAutoRotate(true)
                .build();
    }

    public void setDatas(List<CourseInfo> data) {
        mDatas.clear();
        mDatas.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing courses without clearing, so [a] plus [b, c] gives [a, b, c].
     */
    public void addDatas(List<CourseInfo> data) {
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
        // The position doubles as the id, so ids change when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_course, null);
            // The constructor stores the holder as the view's tag, and the next line reads it back
            // for both new and recycled rows.
            new ViewHolder(convertView);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        CourseInfo courseInfo = mDatas.get(position);
        // A null entry skips binding, so a recycled row keeps the previous course's text and
        // image.
        if (courseInfo != null) {
            String form = courseInfo.getCourse_form();
            String target = courseInfo.getTarget_user();
            String course_name = courseInfo.getCourse_name();
            String imgUrl = courseInfo.getCourse_image();
            holder.item_course_name.setText(course_name);
            holder.item_course_form.setText(form);
            // The target users value is shown in the view named crowd.
            holder.item_course_crowd.setText(target);
            // The image path is appended to the fixed server prefix and loaded asynchronously.
            x.image().bind(holder.item_course_img, "http://app.example/" + imgUrl);
        }
        return convertView;
    }

    class ViewHolder {
        TextView item_course_name, item_course_form, item_course_crowd;
        ImageView item_course_img;

        public ViewHolder(View view) {
            item_course_name = (TextView) view.findViewById(R.id.item_course_name);
            item_course_form = (TextView) view.findViewById(R.id.item_course_form);
            item_course_crowd = (TextView) view.findViewById(R.id.item_course_crowd);
            item_course_img = (ImageView) view.findViewById(R.id.item_course_img);
            view.setTag(this);
        }

    }
}

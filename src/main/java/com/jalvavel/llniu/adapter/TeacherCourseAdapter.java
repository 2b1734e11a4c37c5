/*
 * Fills a list of a teacher's courses, one row per ClistBean showing name, form, target users and
 * an image. setDatas replaces, and addDatas appends to, the adapter's own list, each followed by a
 * redraw. getView inflates a row when none is recycled and relies on the ViewHolder constructor to
 * attach itself as the view's tag before reading it back. It then copies the bean's text fields
 * into the views and loads the course image through xUtils from a fixed base address plus the
 * bean's path.
 */
package com.jalvavel.llniu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvavel.llniu.beans.TeacherDetailInfo;
import com.jalvavel.llniu.student.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 老师课程list的适配器
 */
public class TeacherCourseAdapter extends BaseAdapter {

    /**
     * Kept for View.inflate in getView, which takes a context rather than the LayoutInflater.
     */
    private Context mContext;

    private List<TeacherDetailInfo.ClistBean> mDatas;
    private LayoutInflater inflater;
    private ImageOptions mImageOptions;

    public TeacherCourseAdapter(Context context) {
        mContext=context;
        inflater = LayoutInflater.from(context);
        mDatas = new ArrayList<>();
        mImageOptions = new ImageOptions.Builder()
                .setUseMemCache(true)//是否使用缓存
                .setFailureDrawableId(R.drawable.default_1)
                .setLoadingDrawableId(R.drawable.default_1)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setAutoRotate(true)
                .build();
    }

    /**
     * Copies the entries into the adapter's own list, so later edits to the caller's list are not
     * shown until another call.
     */
    public void setDatas(List<TeacherDetailInfo.ClistBean> datas) {
        mDatas.clear();
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    public void addDatas(List<TeacherDetailInfo.ClistBean> datas) {
        mDatas.addAll(datas);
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflating with a null parent means the row's root layout parameters from XML are not
        // applied. The holder built next stores itself as the view's tag, and the getTag call
        // below depends on that having happened first.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_teacher_course, null);
            new ViewHolder(convertView);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        // A null course sets nothing, so a recycled row keeps the texts and image of an earlier
        // position.
        TeacherDetailInfo.ClistBean course = mDatas.get(position);
        if (course != null) {
            String item_course_form = course.getCourse_form();
            String item_course_crowd = course.getTarget_user();
            String item_course_name = course.getCourse_name();
            String item_course_img = course.getCourse_image();
            holder.item_course_name.setText(item_course_name);
            holder.item_course_form.setText(item_course_form);
            holder.item_course_crowd.setText(item_course_crowd);
            x.image().bind(holder.item_course_img, "http://app.example/" + item_course_img);
        }
        return convertView;
    }

    /**
     * Looks up the four row views once per inflated row and attaches itself to the view as its
     * tag, so recycled rows skip the lookups.
     */
    class ViewHolder {
        TextView item_course_name, item_course_form, item_course_crowd;
        ImageView item_course_img;

        public ViewHolder(View view) {

            item_course_name = (TextView) view.findViewById(R.id.item_teacher_course_name);
            item_course_form = (TextView) view.findViewById(R.id.item_teacher_course_form);
            item_course_crowd = (TextView) view.findViewById(R.id.item_teacher_course_crowd);
            item_course_img = (ImageView)view.findViewById(R.id.item_teacher_course_img);
            view.setTag(this);
        }
    }



}

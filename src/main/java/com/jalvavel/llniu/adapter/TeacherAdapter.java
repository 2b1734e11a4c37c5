/*
 * Binds teacher records into list rows that show the teacher's name, level name, begin-teach time
 * and a circular avatar. setDatas replaces the rows and addDatas appends to them, and both redraw
 * the list. getView inflates item_teacher for a new row, and the ViewHolder constructor finds the
 * subviews and stores itself in the row's tag. Both new and recycled rows then read the holder
 * back from the tag before binding.
 */
package com.jalvavel.llniu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvavel.llniu.beans.TeacherInfo;
import com.jalvavel.llniu.student.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class TeacherAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<TeacherInfo> mDatas;
	private ImageOptions mImageOptions;
	private Context mContext;

	public TeacherAdapter(Context mContext) {
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
		mDatas = new ArrayList<TeacherInfo>();
		// Avatars are decoded at 60 dp square, converted to pixels by DensityUtil, and clipped to
		// a circle.
		mImageOptions = new ImageOptions.Builder()
				.setSize(DensityUtil.dip2px(60), DensityUtil.dip2px(60))
				.setCircular(true).setUseMemCache(true)
				.setFailureDrawableId(R.drawable.default_0)
				.setLoadingDrawableId(R.drawable.default_0)
				.setPlaceholderScaleType(ImageView.ScaleType.FIT_XY)
				.setImageScaleType(ImageView.ScaleType.FIT_XY).setAutoRotate(true)
				.build();
	}

	public void setDatas(List<TeacherInfo> data) {
		mDatas.clear();
		mDatas.addAll(data);// 把传过来的数据放进去
		notifyDataSetChanged();// 刷新
	}

	public void addDatas(List<TeacherInfo> data) {
		mDatas.addAll(data);
		notifyDataSetChanged();// 刷新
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
		if (convertView == null) {
			// Inflating with no parent means the layout's root layout_ attributes are not applied;
			// the holder created next tags itself onto the view.
			convertView = View.inflate(mContext, R.layout.item_teacher, null);
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();

		TeacherInfo teacherInfo = mDatas.get(position);
		if (teacherInfo != null) {
			String name = teacherInfo.getTeacher_name();
			String lev = teacherInfo.getLev_name();
			// String concatenation turns the begin-teach value into text whatever its type, and
			// that text goes into the course-number field.
			String num = teacherInfo.getBegin_teach_time() + "";
			String imgUrl = teacherInfo.getHead_image();
			holder.item_teacher_name.setText(name);
			holder.item_course_num.setText(num);
			holder.item_teacher_state.setText(lev);
			// 教师信息
			x.image().bind(holder.item_teacher_img, "http://app.tutoring.example/" + imgUrl,
					mImageOptions);
		}
		return convertView;
	}

	class ViewHolder {
		TextView item_teacher_name;
		TextView item_teacher_state;
		TextView item_course_num;
		ImageView item_teacher_img;

		public ViewHolder(View view) {
			item_teacher_name = (TextView) view
					.findViewById(R.id.item_teacher_name);
			item_teacher_state = (TextView) view
					.findViewById(R.id.item_teacher_state);
			item_course_num = (TextView) view
					.findViewById(R.id.item_course_num);
			item_teacher_img = (ImageView) view
					.findViewById(R.id.item_teacher_img);
			// Storing the holder in the tag lets getView read it back with getTag on both new and
			// recycled rows.
			view.setTag(this);
		}
	}
}

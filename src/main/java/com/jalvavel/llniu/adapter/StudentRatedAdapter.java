/*
 * Lists student comments using the finished-rating row layout with the teacher block always
 * hidden. Each row shows the student's name, decoded comment, time, star rating and circular
 * avatar. When isShowAllRated is false, which is the default, getCount caps the list at three rows
 * as a preview. Setting the flag to true shows every item, but the change appears only after the
 * list next calls getCount, because the setter does not call notifyDataSetChanged.
 */
package com.jalvavel.llniu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvavel.llniu.beans.AllCommentInfo;
import com.jalvavel.llniu.student.R;
import com.jalvavel.llniu.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class StudentRatedAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<AllCommentInfo> mDatas;
	private ImageOptions mImageOptions;
	private boolean isShowAllRated;

	/**
	 * Pixel height of the red_star drawable, read once and used as the rating bar height.
	 */
	private int scoreHeight;

	public void setIsShowAllRated(boolean isShowAllRated) {
		this.isShowAllRated = isShowAllRated;
	}

	public StudentRatedAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		mDatas = new ArrayList<AllCommentInfo>();
		mImageOptions = new ImageOptions.Builder().setCircular(true)
				.setUseMemCache(true).setFailureDrawableId(R.drawable.default_0)
				.setLoadingDrawableId(R.drawable.default_0)
				.setImageScaleType(ImageView.ScaleType.CENTER_CROP).build();
		Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.red_star);
		scoreHeight = bm.getHeight();
	}

	public void setDatas(List<AllCommentInfo> data) {
		mDatas.clear();
		mDatas.addAll(data);
		notifyDataSetChanged();
	}

	public void addDatas(List<AllCommentInfo> data) {
		mDatas.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// In preview mode the count is the smaller of the size and 3, for example 5 items show 3
		// and 2 show 2; full mode shows every item.
		return !isShowAllRated ? (mDatas.size() > 3 ? 3 : mDatas.size())
				: mDatas.size();
	}

	@Override
	public AllCommentInfo getItem(int position) {
		// Positions stay within the preview count, so rows beyond three are never requested while
		// the cap applies.
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_rated_detail_rateded,
					parent, false);
			holder.itemT = (RelativeLayout) convertView
					.findViewById(R.id.item_rated_detail_rl_t);
			// student
			holder.itemS = (RelativeLayout) convertView
					.findViewById(R.id.item_rated_detail_rl_s);
			holder.headS = (ImageView) convertView
					.findViewById(R.id.item_rated_detail_head_s);
			holder.rated = (RatingBar) convertView
					.findViewById(R.id.item_rated_detail_rated);
			holder.nameS = (TextView) convertView
					.findViewById(R.id.item_rated_detail_name_s);
			holder.questionS = (TextView) convertView
					.findViewById(R.id.item_rated_detail_question_s);
			holder.timeS = (TextView) convertView
					.findViewById(R.id.item_rated_detail_time_s);
			holder.itemLine = convertView
					.findViewById(R.id.item_rated_detail_line);
			holder.itemLine1 = convertView
					.findViewById(R.id.item_rated_detail_line1);
			// The bar's size does not depend on the item, so it is set once when the row is
			// inflated, not on every bind.
			RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)holder.rated.getLayoutParams();
			lp.width=RelativeLayout.LayoutParams.WRAP_CONTENT;
			lp.height=scoreHeight;
			holder.rated.setLayoutParams(lp);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final AllCommentInfo bean = mDatas.get(position);
		// Each bind sets these three visibilities again, hiding the teacher block and the first
		// divider and showing the second, so recycled rows all look the same.
		holder.itemT.setVisibility(View.GONE);
		holder.itemLine.setVisibility(View.GONE);
		holder.itemLine1.setVisibility(View.VISIBLE);
		// The student block is shown only when the content is non-null and non-empty.
		if (bean != null && bean.getUser_evaluate_content() != null
				&& !"".equals(bean.getUser_evaluate_content())) {
			holder.itemS.setVisibility(View.VISIBLE);
			holder.nameS.setText(bean.getUser_name());
			holder.questionS.setText(Utils.getBase64(bean
					.getUser_evaluate_content()));
			holder.timeS
					.setText("" + bean.getUser_evaluate_time());
			// The star value must be numeric text; null or non-numeric text throws from
			// Float.parseFloat.
			holder.rated.setRating(Float.parseFloat(bean
					.getUser_evaluate_star()));
			x.image().bind(holder.headS,
					"http://app.tutoring.example/" + bean.getHead_image(), mImageOptions);
		} else {
			// A null bean or empty content hides the student block, leaving only the visible
			// divider in the row.
			holder.itemS.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {
		// 已评价
		/** 老师评价 ==================== **/
		RelativeLayout itemT;
		/** 学员评价 ==================== **/
		RelativeLayout itemS;
		ImageView headS;
		RatingBar rated;
		TextView nameS;
		TextView questionS;
		TextView timeS;

		View itemLine;
		View itemLine1;
	}

}

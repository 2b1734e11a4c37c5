/*
 * Feeds rating records into a list using two row layouts. One layout is for records that already
 * have a rating, with an optional teacher block and an optional student block. The other is for
 * records still waiting for the user's rating. getItemViewType picks the layout, and getView
 * inflates the layout, caches its subviews in a ViewHolder and then binds the record. The
 * showTeacher and showStudent flags, both true after construction, decide whether each block may
 * appear; a change shows on the next bind. Share, image and pending-row clicks go to the optional
 * OnRatedItemClickListener, which is also handed to each nested image grid adapter.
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
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvavel.llniu.beans.RatedDetailInfo;
import com.jalvavel.llniu.student.R;
import com.jalvavel.llniu.utils.Utils;
import com.jalvavel.llniu.view.ScrollGridView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class RatedDetailAdapter extends BaseAdapter {

	/**
	 * View type 0; getItemViewType results must run from 0 to getViewTypeCount minus one.
	 */
	private static final int RATEDED = 0;
	private static final int RATEDING = 1;
	/**
	 * Two view types, so the list only recycles a row into another row of the same type.
	 */
	private static final int TYPE_COUNT = RATEDING + 1;

	private Context mContext;
	private LayoutInflater inflater;

	private List<RatedDetailInfo> mDatas;
	private ImageOptions mImageOptions;

	private OnRatedItemClickListener mListener;
	/**
	 * Holds only the grid adapter made during the most recent teacher-image bind; each such bind
	 * replaces it.
	 */
	private RatedDetailImgAdapter adapter;

	private boolean showTeacher;
	private boolean showStudent;

	/**
	 * Pixel height of the red_star drawable, read once and applied to each rating bar so the bar
	 * is as tall as one star image.
	 */
	private int scoreHeight;

	public void setShowStudent(boolean showStudent) {
		this.showStudent = showStudent;
	}

	public void setShowTeacher(boolean showTeacher) {
		this.showTeacher = showTeacher;
	}

	public void setOnRatedItemClickListener(OnRatedItemClickListener mListener) {
		this.mListener = mListener;
	}

	/**
	 * Every call site checks the listener for null, so leaving it unset only drops the clicks.
	 */
	public interface OnRatedItemClickListener {
		void ratedShare(RatedDetailInfo bean);

		void ratedImgs(List<String> imgs, int position);

		void rateding(String course_record_id);
	}

	public RatedDetailAdapter(Context context) {
		this.mContext = context;
		inflater = LayoutInflater.from(context);
		mDatas = new ArrayList<RatedDetailInfo>();
		mImageOptions = new ImageOptions.Builder().setCircular(true)
				.setUseMemCache(true).setFailureDrawableId(R.drawable.default_0)
				.setLoadingDrawableId(R.drawable.default_0)
				.setImageScaleType(ImageView.ScaleType.CENTER_CROP).build();
		showTeacher = true;
		showStudent = true;
		// The star bitmap is decoded only to read its height and is not kept.
		Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.red_star);
		scoreHeight = bm.getHeight();
	}

	/**
	 * Replaces all rows with the given items and redraws; a null list throws in addAll.
	 */
	public void setDatas(List<RatedDetailInfo> data) {
		mDatas.clear();
		mDatas.addAll(data);
		notifyDataSetChanged();
	}

	/**
	 * Appends after the existing rows, keeping their positions, then redraws.
	 */
	public void addDatas(List<RatedDetailInfo> data) {
		mDatas.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// Only an exactly empty string selects the pending layout; null content gives RATEDED, and
		// getView's null check then hides the student block.
		return "".equals(mDatas.get(position).getUser_evaluate_content()) ? RATEDING
				: RATEDED;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public RatedDetailInfo getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when rows are replaced or inserted.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		int type = getItemViewType(position);
		// A new row gets a holder built for its layout; a recycled row reuses the holder in its
		// tag, which fits because only same-type views are recycled.
		if (convertView == null) {
			if (type == RATEDED) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.item_rated_detail_rateded, parent, false);
				holder.item = (LinearLayout) convertView
						.findViewById(R.id.item_rated_detail_item);
				// teacher
				holder.itemT = (RelativeLayout) convertView
						.findViewById(R.id.item_rated_detail_rl_t);
				holder.headT = (ImageView) convertView
						.findViewById(R.id.item_rated_detail_head_t);
				holder.shareT = (ImageView) convertView
						.findViewById(R.id.item_rated_detail_share_t);
				holder.nameT = (TextView) convertView
						.findViewById(R.id.item_rated_detail_name_t);
				holder.questionT = (TextView) convertView
						.findViewById(R.id.item_rated_detail_question_t);
				holder.timeT = (TextView) convertView
						.findViewById(R.id.item_rated_detail_time_t);
				holder.imgsT = (ScrollGridView) convertView
						.findViewById(R.id.item_rated_detail_grid_t);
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

				convertView.setTag(holder);
			} else if (type == RATEDING) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.item_rated_detail_wait, parent, false);
				holder.course = (TextView) convertView
						.findViewById(R.id.item_rated_detail_course);
				holder.hour = (TextView) convertView
						.findViewById(R.id.item_rated_detail_hour);
				holder.hours = (TextView) convertView
						.findViewById(R.id.item_rated_detail_hours);
				holder.goRated = (TextView) convertView
						.findViewById(R.id.item_rated_detail_gorated);
				holder.time = (TextView) convertView
						.findViewById(R.id.item_rated_detail_data);
				holder.itemW = (RelativeLayout) convertView
						.findViewById(R.id.item_rated_detail_item_wait);

				convertView.setTag(holder);
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null entry skips binding, so a recycled row keeps whatever it showed before.
		final RatedDetailInfo bean = mDatas.get(position);
		if (bean != null) {
			if (type == RATEDED) {
				// teacher
				if (showTeacher && bean.getTeacher_evaluate_content() != null
						&& !"".equals(bean.getTeacher_evaluate_content())) {
					holder.itemT.setVisibility(View.VISIBLE);
					holder.nameT.setText(bean.getTeacher_name());
					// Evaluation text passes through Utils.getBase64 before display.
					holder.questionT.setText(Utils.getBase64(bean
							.getTeacher_evaluate_content()));
					holder.timeT.setText("" + bean.getTeacher_evaluate_time());
					x.image().bind(holder.headT,
							"http://app.tutoring.example/" + bean.getTeacher_image(), mImageOptions);
					// 晒图
					// 重置item
					holder.imgsT.setVisibility(View.GONE);
					// Having just been hidden so a recycled row drops old images, the grid is
					// shown again only for a non-empty image string. The string is split on
					// semicolons, for example "a.jpg;b.mp4" gives two entries, each prefixed with
					// the server base address.
					if (bean.getTeacher_evaluate_images() != null
							&& !"".equals(bean.getTeacher_evaluate_images())) {
						if (holder.imgsT.getVisibility() == View.GONE)
							holder.imgsT.setVisibility(View.VISIBLE);

						String[] img = bean.getTeacher_evaluate_images()
								.split(";");
						List<String> imgs = new ArrayList<>();
						for (int i = 0; i < img.length; i++) {
							imgs.add("http://app.tutoring.example/" + img[i]);
						}

						adapter = new RatedDetailImgAdapter(mContext, imgs,
								mListener);
						holder.imgsT.setAdapter(adapter);
					}
					// The click listener is set again on each bind so it captures this row's bean,
					// not the bean of an earlier use of the view.
					holder.shareT.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (mListener != null) {
								mListener.ratedShare(bean);
							}
						}
					});
				} else {
					if (holder.itemT.getVisibility() == View.VISIBLE)
						holder.itemT.setVisibility(View.GONE);
				}
				// student
				if (showStudent && bean.getUser_evaluate_content() != null
						&& !"".equals(bean.getUser_evaluate_content())) {
					// Content equal to the literal "0x00" hides the student block, just as empty
					// content does.
					if (!"0x00".equals(bean.getUser_evaluate_content())) {
						holder.itemS.setVisibility(View.VISIBLE);
						holder.nameS.setText(bean.getUser_name());
						holder.questionS.setText(Utils.getBase64(bean
								.getUser_evaluate_content()));
						holder.timeS
								.setText("" + bean.getUser_evaluate_time());
						// The star value must be a numeric string, for example "4" sets 4.0; null
						// or non-numeric text throws from Float.parseFloat.
						holder.rated.setRating(Float.parseFloat(bean
								.getUser_evaluate_star()));
						// Makes the bar wrap its width and take the star image height; the cast
						// needs the bar's parent to be a RelativeLayout.
						RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)holder.rated.getLayoutParams();
						lp.width=RelativeLayout.LayoutParams.WRAP_CONTENT;
						lp.height=scoreHeight;
						holder.rated.setLayoutParams(lp);
						x.image().bind(holder.headS,
								"http://app.tutoring.example/" + bean.getHead_image(), mImageOptions);
					} else {
						if (holder.itemS.getVisibility() == View.VISIBLE)
							holder.itemS.setVisibility(View.GONE);
					}
				} else {
					if (holder.itemS.getVisibility() == View.VISIBLE)
						holder.itemS.setVisibility(View.GONE);
				}
			} else if (type == RATEDING) {
				holder.course.setText(bean.getCourse_name());
				holder.hour.setText(bean.getTime_length() + "课时");
				holder.hours.setVisibility(View.GONE);
				// begin_time must be a numeric string; it is parsed as a long and formatted by
				// Utils.getDatas, and non-numeric text throws NumberFormatException.
				holder.time.setText(Utils.getDatas(Long.parseLong(bean
						.getBegin_time())));
				// Tapping the pending row passes this record's id to the listener's rateding.
				holder.itemW.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mListener != null) {
							mListener.rateding(bean.getRecord_id());
						}
					}
				});
			}
		}
		return convertView;
	}

	/**
	 * One holder class serves both layouts; only the fields found in the row's own layout are set,
	 * and the rest stay null.
	 */
	private class ViewHolder {
		// 已评价
		/** 老师评价 ==================== **/
		LinearLayout item;

		RelativeLayout itemT;
		ImageView headT;
		ImageView shareT;
		TextView nameT;
		TextView questionT;
		TextView timeT;
		ScrollGridView imgsT;
		/** 学员评价 ==================== **/
		RelativeLayout itemS;
		ImageView headS;
		RatingBar rated;
		TextView nameS;
		TextView questionS;
		TextView timeS;
		// 待评价
		TextView course;
		TextView hour;
		TextView hours;
		TextView goRated;
		TextView time;
		RelativeLayout itemW;
	}
}

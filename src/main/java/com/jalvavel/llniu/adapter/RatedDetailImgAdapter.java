/*
 * Shows one evaluation's media as a grid of thumbnails. Any path ending in ".mp4" is treated as a
 * video and every other path as an image. Image cells are loaded by xUtils at a square size based
 * on BaseActivity.mWidth. Video cells get a dark tint and a frame from Utils.showVideoBitmap.
 * Tapping either kind passes the whole list and the tapped position to the shared
 * OnRatedItemClickListener.
 */
package com.jalvavel.llniu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.student.R;
import com.jalvavel.llniu.utils.Utils;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class RatedDetailImgAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private List<String> imgs;
	private ImageOptions mImageOptions;
	private RatedDetailAdapter.OnRatedItemClickListener mListener;

	public static final int ITEM_IMG = 0x00;
	public static final int ITEM_VIDEO = 0x01;
	private static final int ITEM_COUNT = ITEM_VIDEO + 1;

	public RatedDetailImgAdapter(Context mContext, List<String> imgs,
			RatedDetailAdapter.OnRatedItemClickListener mListener) {
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
		// The list is kept by reference, so setDatas clears and refills the caller's own list.
		this.imgs = imgs;

		this.mListener = mListener;
		// Thumbnails are decoded as a square one fifth of BaseActivity.mWidth and cropped; for
		// example, a width of 1080 gives 216 by 216.
		mImageOptions = new ImageOptions.Builder()
				.setSize(BaseActivity.mWidth / 5, BaseActivity.mWidth / 5)
				.setCrop(true).setUseMemCache(true)
				.setFailureDrawableId(R.drawable.default_1)
				.setLoadingDrawableId(R.drawable.default_1)
				.setImageScaleType(ImageView.ScaleType.FIT_XY).setAutoRotate(true)
				.build();
	}

	@Override
	public int getItemViewType(int position) {
		// The match is case-sensitive, so a path ending in ".MP4" is treated as an image.
		return imgs.get(position).endsWith(".mp4") ? ITEM_VIDEO : ITEM_IMG;
	}

	@Override
	public int getViewTypeCount() {
		return ITEM_COUNT;
	}

	public void setDatas(List<String> data) {
		imgs.clear();
		imgs.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return imgs.size();
	}

	@Override
	public Object getItem(int position) {
		return imgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolder holder = null;
		if (convertView == null) {
			// The holder gets only the view for its type, so img is null in video cells and video
			// is null in image cells; the type checks below rely on this.
			holder = new ViewHolder();
			if (type == ITEM_IMG) {
				convertView = inflater.inflate(R.layout.item_answer_img,
						parent, false);
				holder.img = (ImageView) convertView
						.findViewById(R.id.item_answer_img);
			} else if (type == ITEM_VIDEO) {
				convertView = inflater.inflate(R.layout.item_photo_video,
						parent, false);
				holder.video = (ImageView) convertView
						.findViewById(R.id.item_myself_photo_video);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (type == ITEM_IMG) {
			x.image().bind(holder.img, imgs.get(position), mImageOptions);
			holder.img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mListener != null)
						mListener.ratedImgs(imgs, position);
				}
			});
		} else if (type == ITEM_VIDEO) {
			// Any exception from tinting or frame loading is printed and kept inside getView, so
			// it does not reach the list.
			try {
				// Lays a semi-transparent black filter over the frame so it looks darker than an
				// image cell.
				holder.video.setColorFilter(Color.parseColor("#77000000"));
				Utils.showVideoBitmap(holder.video, imgs.get(position), 4);
				holder.video.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mListener != null)
							mListener.ratedImgs(imgs, position);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView img;
		ImageView video;
	}
}

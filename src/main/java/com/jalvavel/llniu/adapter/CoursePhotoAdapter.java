/*
 * Feeds a grid of course media tiles from a mixed list of image beans, video beans and any other
 * object, which shows as an add tile. Callers fill the list through setDatas or addDatas.
 * setShowSingleOne switches between two modes: a preview capped at four tiles with the add tile
 * visible, and a full mode that shows every item and hides the add tile. getView picks one of
 * three layouts from the item's class and binds thumbnails through the xUtils image loader.
 */
package com.jalvavel.llniu.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.CourseDetailsInfo;
import com.jalvavel.llniu.student.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class CoursePhotoAdapter extends BaseAdapter {

  /**
   * Must match the three type constants below, which run 0 to 2 as getItemViewType returns them,
   * so the list recycles a view only into a row of the same layout and the tag cast in getView
   * stays valid.
   */
  private static final int ITEM_COUNT = 3;
  public static final int ITEM_IMG = 0;
  public static final int ITEM_VIDEO = 1;
  public static final int ITEM_ADD = 2;
  private LayoutInflater inflater;
  private List<Object> mDatas;
  private ImageOptions mImageOptions;
  /**
   * When false the grid is capped at four tiles and the add tile shows; when true every item shows
   * and the add tile is hidden.
   */
  private boolean showDelete;

  public CoursePhotoAdapter(Context mContext) {
    inflater = LayoutInflater.from(mContext);
    mDatas = new ArrayList<>();

    // Thumbnails are decoded at a square a quarter of the screen width; on a screen 1080 pixels
    // wide that is 270 by 270.
    mImageOptions = new ImageOptions.Builder()
            .setUseMemCache(true)
            .setSize(BaseActivity.mWidth / 4, BaseActivity.mWidth / 4)
            .setFailureDrawableId(R.drawable.default_1)
            .setLoadingDrawableId(R.drawable.default_1)
            .setImageScaleType(ImageView.ScaleType.FIT_XY)
            .setAutoRotate(true)
            .build();
  }

  public void setDatas(List<Object> datas) {
    mDatas.clear();
    mDatas.addAll(datas);

    notifyDataSetChanged();
  }

  public void addDatas(List<Object> datas) {
    mDatas.addAll(datas);

    notifyDataSetChanged();
  }

  @Override
  public int getItemViewType(int position) {
    // The item's class picks the type: an image bean gives ITEM_IMG, a video bean gives
    // ITEM_VIDEO, and any other object, null included, gives ITEM_ADD.
    return mDatas.get(position) instanceof CourseDetailsInfo.IdataBean ? ITEM_IMG : (mDatas.get(position) instanceof CourseDetailsInfo.VdataBean ? ITEM_VIDEO : ITEM_ADD);
  }

  @Override
  public int getViewTypeCount() {
    return ITEM_COUNT;
  }

  @Override
  public int getCount() {
    int count;

    if (!showDelete) {
      // With six items and showDelete false, four rows are shown; with three items, all three are
      // shown.
      count = mDatas.size() > 4 ? 4 : mDatas.size();
    } else {
      count = mDatas.size();
    }
    return count;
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

    ViewHolder viewHolder = null;
    int itemType = getItemViewType(position);
    // A new view gets the layout and holder for its type; a recycled one already carries the
    // holder for that same type because of the view-type count.
    if (convertView == null) {
      viewHolder = new ViewHolder();

      if (itemType == ITEM_IMG) {
        convertView = inflater.inflate(R.layout.item_photo_img, parent, false);
        viewHolder.photo = (ImageView) convertView.findViewById(R.id.item_myself_photo_img);
        viewHolder.select = (ImageView) convertView.findViewById(R.id.item_myself_photo_img_select);
      } else if (itemType == ITEM_VIDEO) {
        convertView = inflater.inflate(R.layout.item_photo_video, parent, false);

        viewHolder.photo = (ImageView) convertView.findViewById(R.id.item_myself_photo_video);
        viewHolder.select = (ImageView) convertView.findViewById(R.id.item_myself_photo_video_select);
        viewHolder.play = (ImageView) convertView.findViewById(R.id.item_myself_photo_play);
      } else {
        convertView = inflater.inflate(R.layout.item_photo_add, parent, false);

        viewHolder.photo = (ImageView) convertView.findViewById(R.id.item_myself_add_img);
      }
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }

    Object object = mDatas.get(position);
    if (itemType == ITEM_IMG) {
      CourseDetailsInfo.IdataBean imgBean = (CourseDetailsInfo.IdataBean) object;
      x.image().bind(viewHolder.photo, "http://app.example/" + imgBean.getImage_url(), mImageOptions);
    } else if (itemType == ITEM_VIDEO) {
      CourseDetailsInfo.VdataBean videoBean = (CourseDetailsInfo.VdataBean) object;
      // Any exception from logging or binding the video frame is printed, and the row is returned
      // as it stands.
      try {
        Log.i("video", videoBean.getVideo_image());
        x.image().bind(viewHolder.photo, "http://app.example/" + videoBean.getVideo_image(), mImageOptions);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      //判断是否可以隐藏图片
      if (showDelete) {
        viewHolder.photo.setVisibility(View.GONE);
      } else {
        // The add tile is made visible again because a recycled add view may still be hidden from
        // full mode.
        if (viewHolder.photo.getVisibility() == View.GONE) {
          viewHolder.photo.setVisibility(View.VISIBLE);
        }
      }
    }

    return convertView;
  }

  /**
   * Changes the mode and refreshes, which recomputes getCount and the visibility of the add tile.
   */
  public void setShowSingleOne(boolean showSingleOne) {
    showDelete = showSingleOne;
    notifyDataSetChanged();
  }

  private class ViewHolder {
    ImageView photo;
    ImageView play;
    ImageView select;
  }
}

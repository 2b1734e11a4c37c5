/*
 * Shows a grid of local images by file path and lets the user tick several of them. The ticked
 * paths live in the static set mImgSelect, which every instance shares and which keeps its
 * contents between screens until something clears it. Each bind resets the cell, starts the image
 * load, attaches a toggle listener, and then redraws the tick if the path is in the set. When the
 * set already holds Constants.imageNums paths, a new tick is refused and the ToastInterface, if
 * set, is told.
 */
package com.jalvavel.llniu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalvavel.llniu.student.R;
import com.jalvavel.llniu.utils.Constants;
import com.jalvavel.llniu.utils.ImageLoader;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ImageAdapter extends BaseAdapter {

  private List<String> mImgPaths;
  private LayoutInflater inflater;
  private String mDirPath;
  private int screenWidth;

  private ToastInterface mListener;

  public void setToastInterface(ToastInterface listener) {
    mListener = listener;
  }

  /**
   * Holds file paths rather than positions, so the same file stays ticked however its position
   * changes.
   */
  public static Set<String> mImgSelect = new HashSet<>();

  public ImageAdapter(Context context, List<String> mDatas, String dirPath) {
    // The caller's list is held as given, not copied, so the caller's changes to it show on the
    // next refresh.
    this.mImgPaths = mDatas;
    this.mDirPath = dirPath;
    inflater = LayoutInflater.from(context);
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics outMetrics = new DisplayMetrics();
    wm.getDefaultDisplay().getMetrics(outMetrics);
    screenWidth = outMetrics.widthPixels;
  }

  @Override
  public int getCount() {
    return mImgPaths.size();
  }

  @Override
  public Object getItem(int position) {
    return mImgPaths.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    final ViewHolder holder;
    if (convertView == null) {
      holder = new ViewHolder();
      convertView = inflater.inflate(R.layout.item_gridview, parent,false);
      holder.mImg = (ImageView) convertView.findViewById(R.id.id_item_image);
      holder.selected = (ImageView) convertView.findViewById(R.id.id_item_select);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    // Cells are recycled, so the tick, the dimming and the picture are cleared before the new path
    // is bound.
    holder.selected.setVisibility(View.GONE);
    holder.mImg.setImageResource(R.drawable.default_1);
    holder.mImg.setColorFilter(null);
    holder.mImg.setMaxWidth(screenWidth / 3);
    // 加载图片

    ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(mImgPaths.get(position), holder.mImg);
    final String filePath = mImgPaths.get(position);
    // 给ImageView设置点击事件
    holder.mImg.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // 已经选择过
        if (mImgSelect.contains(filePath)) {
          mImgSelect.remove(filePath);
          holder.mImg.setColorFilter(null);
          holder.selected.setVisibility(View.GONE);
        } else // 未选择
        {
          // 已经达到最大限度，不能添加新的
          if (mImgSelect.size() >= Constants.imageNums) {
            if (null != mListener) {
              mListener.showToast();
            }
            return;
          }
          mImgSelect.add(filePath);
          // A translucent black filter dims ticked images.
          holder.mImg.setColorFilter(Color.parseColor("#77000000"));
          holder.selected.setVisibility(View.VISIBLE);
        }
      }
    });
    // Restores the ticked look cleared above for paths already in the set.
    if (mImgSelect.contains(filePath)) {
      holder.mImg.setColorFilter(Color.parseColor("#77000000"));
      holder.selected.setVisibility(View.VISIBLE);
    }

    return convertView;
  }

  private class ViewHolder {
    ImageView mImg;
    ImageView selected;
  }

  public interface ToastInterface {
    void showToast();
  }
}

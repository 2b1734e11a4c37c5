/*
 * Lists the weekly class times of an order, each item a comma-separated string of weekday number,
 * begin time and lesson hours. getView splits the string, and getWeek turns the weekday number
 * into its Chinese label, such as 1 to 每周一 and 0 to 每周日.
 */
package com.jalvavel.llniu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvavel.llniu.student.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;

public class IndentTimesAdapter extends BaseAdapter {

  private LayoutInflater inflater;

  private List<String> mDatas;

  private ImageOptions mImageOptions;

  public IndentTimesAdapter(Context mContext) {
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

  public void setDatas(List<String> datas) {
    mDatas.clear();
    mDatas.addAll(datas);

    notifyDataSetChanged();
  }

  public void addDatas(List<String> datas) {
    mDatas.addAll(datas);

    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return mDatas.size();
  }

  @Override
  public String getItem(int position) {
    return mDatas.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    ViewHolder viewHolder;

    if (convertView == null) {
      viewHolder = new ViewHolder();
      convertView = inflater.inflate(R.layout.item_my_indent_times, parent, false);

      viewHolder.week = (TextView) convertView.findViewById(R.id.item_my_indent_week);
      viewHolder.begin = (TextView) convertView.findViewById(R.id.item_my_indent_begin_time);
      viewHolder.hour = (TextView) convertView.findViewById(R.id.item_my_indent_hour);

      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }

    // A null item, or one with fewer than three fields, sets no text, so a recycled row keeps what
    // it showed before.
    String bean = mDatas.get(position);
    if (bean != null) {
      // For 1,08:00,2 the row reads 每周一, 08:00 and 2课时; fields past the third are ignored.
      String[] beans = bean.split(",");
      if (beans.length >= 3) {
        viewHolder.week.setText(getWeek(beans[0]));
        viewHolder.begin.setText(beans[1]);
        viewHolder.hour.setText(beans[2] + "课时");
      }
    }

    return convertView;
  }

  /**
   * Maps "1" to "6" to Monday through Saturday and "0" to Sunday; any other value gives an empty
   * string. A null argument throws NullPointerException from the string switch.
   */
  private String getWeek(String i) {
    String week = "";
    switch (i) {
      case "1":
        week = "每周一";
        break;
      case "2":
        week = "每周二";
        break;
      case "3":
        week = "每周三";
        break;
      case "4":
        week = "每周四";
        break;
      case "5":
        week = "每周五";
        break;
      case "6":
        week = "每周六";
        break;
      case "0":
        week = "每周日";
        break;
    }

    return week;
  }

  private class ViewHolder {
    TextView week;
    TextView begin;
    TextView hour;
  }
}

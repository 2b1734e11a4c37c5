/*
 * Shows a list of events, each row with a start date, city plus address, a banner image and a
 * registration-state badge. setView fills each row from an EventInfo. Every banner gets the same
 * fixed size, computed once in the constructor from the screen width. The ViewHolder constructor
 * stores itself as the view tag, which getView relies on right after inflating.
 */
package com.jalvavel.llniu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.EventInfo;
import com.jalvavel.llniu.student.R;
import com.jalvavel.llniu.utils.DensityUtils;
import com.jalvavel.llniu.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class EventAdapter extends BaseAdapter {

  private LayoutInflater inflater;

  private List<EventInfo> mDatas;

  private RelativeLayout.LayoutParams lp;

  private ImageOptions mImageOptions;

  /**
   * The banner width is the screen width less 20dp, and the height is five ninths of it. With 1080
   * pixels and 20dp at density 3, the width is 1020 and the height 1020 * 5 / 9 = 566 after
   * integer division.
   */
  private int mWitdth;
  private int mHight;

  /**
   * These three fields only hold values for the row being bound and are overwritten on each call
   * to setView.
   */
  private String imgUrl;
  private int type;
  private String beginTime;

  public EventAdapter(Context mContext) {
    inflater = LayoutInflater.from(mContext);

    mDatas = new ArrayList<>();

    mWitdth = BaseActivity.mWidth - DensityUtils.dp2px(mContext, 20);
    mHight = mWitdth * 5 / 9;

    lp = new RelativeLayout.LayoutParams(mWitdth, mHight);

    mImageOptions = new ImageOptions.Builder()
            .setUseMemCache(true)
            .setFailureDrawableId(R.drawable.nopictures)
            .setLoadingDrawableId(R.drawable.nopictures)
            .setPlaceholderScaleType(ImageView.ScaleType.FIT_XY)
            .setImageScaleType(ImageView.ScaleType.FIT_XY)
            .setAutoRotate(true)
            .build();
  }

  public void setDatas(List<EventInfo> datas) {
    mDatas.clear();
    mDatas.addAll(datas);

    notifyDataSetChanged();
  }

  public void addDatas(List<EventInfo> datas) {
    mDatas.addAll(datas);

    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return mDatas.size();
  }

  @Override
  public EventInfo getItem(int position) {
    return mDatas.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.item_event_fragment, parent, false);

      // Created only for its side effect: the constructor sets itself as the tag read on the next
      // line.
      new ViewHolder(convertView);
    }

    ViewHolder viewHolder = (ViewHolder) convertView.getTag();

    EventInfo eventInfo = mDatas.get(position);

    setView(viewHolder, eventInfo);

    return convertView;
  }

  private void setView(ViewHolder viewHolder, EventInfo eventInfo) {

    // begin_time must be the string form of a long, or parseLong throws. Utils.getDatas turns it
    // into text whose first space-separated token must hold at least three dash-separated parts,
    // which are rejoined with dots, so a-b-c becomes a.b.c.
    beginTime = eventInfo.getBegin_time();// 开始时间
    String[] split = Utils.getDatas(Long.parseLong(beginTime)).split(" ");
    String[] split1 = split[0].split("-");
    viewHolder.time.setText(split1[0] + "." + split1[1] + "." + split1[2]);

    viewHolder.address.setText(eventInfo.getActivity_city() + eventInfo.getActivity_address());// 地址
    imgUrl = eventInfo.getActivity_image();// 图片地址
    x.image().bind(viewHolder.fragment_event_img, "http://app.example/" + imgUrl, mImageOptions);
    // The registration badge is the default, so a state outside 0 to 4 keeps it.
    viewHolder.img_apply_state.setImageResource(R.drawable.registration);

    type = eventInfo.getState();
    if (!TextUtils.isEmpty(type + "")) {

      // The badge is shown again first because a recycled row may have been hidden by a state-0
      // event.
      if (viewHolder.img_apply_state.getVisibility() == View.GONE) {
        viewHolder.img_apply_state.setVisibility(View.VISIBLE);
      }
      switch (type) {
        // State 0 hides the badge; states 1 to 4 each pick their own drawable.
        case 0:
          viewHolder.img_apply_state.setVisibility(View.GONE);
          break;
        case 1:// 报名中
          viewHolder.img_apply_state.setImageResource(R.drawable.registration);
          break;
        case 2:// 报名结束
          viewHolder.img_apply_state.setImageResource(R.drawable.end);
          break;
        case 3: // 游学进行中
          viewHolder.img_apply_state.setImageResource(R.drawable.conduct);
          break;
        case 4: // 游学结束
          viewHolder.img_apply_state.setImageResource(R.drawable.over);
          break;
      }
    } else {
      viewHolder.img_apply_state.setVisibility(View.GONE);
    }
  }

  class ViewHolder {
    TextView time; // 游学时间
    TextView address; // 游学地址
    ImageView img_apply_state; // 报名状态
    ImageView fragment_event_img;// 游学图片

    public ViewHolder(View view) {

      time = (TextView) view.findViewById(R.id.fragment_event_time);
      address = (TextView) view.findViewById(R.id.fragment_event_address);
      img_apply_state = (ImageView) view.findViewById(R.id.img_apply_state);
      fragment_event_img = (ImageView) view.findViewById(R.id.fragment_event_img);

      // All rows share one LayoutParams object, so every banner gets the same size.
      fragment_event_img.setLayoutParams(lp);

      view.setTag(this);
    }
  }
}

/*
 * Backs a list of AskInfo entries using the item_my_answer row layout. setDatas replaces and
 * addDatas appends to the adapter's own list before notifying the view. getView binds the time,
 * the user name and the optional text and voice sections, loads a circular 48dp avatar through
 * xUtils, and hides the image grid. Taps go to the AdapterInterface given to the constructor:
 * voice bubbles to showVoice, the avatar to showImgHead, and the whole row to jump with a null
 * first argument and the row position.
 */
package com.jalvavel.llniu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.AskInfo;
import com.jalvavel.llniu.student.AdapterInterface;
import com.jalvavel.llniu.student.R;
import com.jalvavel.llniu.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class MyAnswerAdapter extends BaseAdapter {
    /**
     * Receives every click from the rows and is called inside the listeners without a null check,
     * so the constructor needs a non-null listener.
     */
    private AdapterInterface mAdapterInterface;

    private LayoutInflater inflater;
    private List<AskInfo> mDatas;
    private ImageOptions mImageOptions;
    private List<String> imgs;
    private AnswerImgAdapter imgAdapter;
    private Context mContext;

    public MyAnswerAdapter(Context context, AdapterInterface mListener) {
        mContext=context;
        inflater = LayoutInflater.from(context);
        mAdapterInterface = mListener;
        mDatas = new ArrayList<>();
        // Avatar options are built once and shared by every row: decoded at 48dp square, cropped
        // to a circle and cached in memory, with default_0 shown while loading and on failure.
        mImageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(48), DensityUtil.dip2px(48))
                .setCircular(true)
                .setUseMemCache(true).setFailureDrawableId(R.drawable.default_0)
                .setLoadingDrawableId(R.drawable.default_0)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setAutoRotate(true).build();
    }

    public void setDatas(List<AskInfo> data) {
        mDatas.clear();
        mDatas.addAll(data);
        notifyDataSetChanged();
    }

    public void addDatas(List<AskInfo> data) {
        mDatas.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public AskInfo getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up only when a new row is inflated; recycled rows reuse the holder
        // stored in the view's tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_my_answer, parent, false);
            holder.time = (TextView) convertView.findViewById(R.id.item_my_answer_time);
            holder.question = (TextView) convertView.findViewById(R.id.item_my_answer_msg);
            holder.yyTime = (TextView) convertView.findViewById(R.id.item_my_answer_yuyin_time);
            holder.name = (TextView) convertView.findViewById(R.id.item_my_answer_name);
            holder.img = (TextView) convertView.findViewById(R.id.item_my_answer_imgtext);
            holder.yuYin = (ImageView) convertView.findViewById(R.id.item_my_answer_yuyin);
            holder.head = (ImageView) convertView.findViewById(R.id.item_my_answer_head);
            holder.grid = (GridView) convertView.findViewById(R.id.item_my_answer_grid);
            holder.yy = (LinearLayout) convertView.findViewById(R.id.item_my_answer_yy);
            holder.accept = (ImageView) convertView.findViewById(R.id.item_my_answer_accept);
            holder.yyRL = (RelativeLayout) convertView.findViewById(R.id.item_my_answer_yuyin_rl);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final AskInfo askInfo = mDatas.get(position);
        if (askInfo != null) {

            /**
             * 时间
             */
            holder.time.setText(askInfo.getAsk_time());
            /**
             * 用户名
             */
            String userName = askInfo.getUser_name();
            holder.name.setText(userName);
            /**
             * 文本问题
             */
            if (askInfo.getAsk_text() != null && !"".equals(askInfo.getAsk_text())) {

                if (holder.question.getVisibility() == View.GONE) {
                    holder.question.setVisibility(View.VISIBLE);
                }
                // The question text is displayed after passing through Utils.getBase64 rather than
                // as stored.
                holder.question.setText(Utils.getBase64(askInfo.getAsk_text()));
            } else {
                holder.question.setVisibility(View.GONE);
            }

            /**
             * 语音问题
             */
            if (askInfo.getAsk_voice() != null && !"".equals(askInfo.getAsk_voice())) {
                if (holder.yy.getVisibility() == View.GONE) {
                    holder.yy.setVisibility(View.VISIBLE);
                }
                // A final copy is needed because holder is assigned in two branches and so cannot
                // be captured by the anonymous listener directly.
                final ViewHolder finalHolder = holder;
                String length = askInfo.getAsk_voice_length();
                holder.yyTime.setText(length + "S");
                ViewGroup.LayoutParams lp = holder.yyRL.getLayoutParams();
                // Bubble width grows linearly with voice length in seconds: mMinItemWidth plus
                // mMaxItemWidth/60 per second, so a length of "30" adds half of mMaxItemWidth. A
                // null or non-numeric length throws from parseFloat, and the existing layout
                // params object is changed in place.
                lp.width = (int) (BaseActivity.mMinItemWidth + (BaseActivity.mMaxItemWidth / 60f * Float.parseFloat(length)));
                // Listeners are reattached on every bind so a recycled row reports the current
                // entry and position, not those of the row it showed before.
                holder.yyRL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mAdapterInterface.showVoice(finalHolder.yuYin, askInfo.getAsk_voice_length(), askInfo.getAsk_voice(), position);
                    }
                });

            } else {
                holder.yy.setVisibility(View.GONE);
            }

            /**
             * 图片问题
             */
            holder.grid.setVisibility(View.GONE);


            /**
             * 头像
             */
            x.image().bind(holder.head, "http://app.tutor.example/" + askInfo.getHead_image(), mImageOptions);

            /**
             * 头像点击
             */
            holder.head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mAdapterInterface.showImgHead("http://app.tutor.example/" + askInfo.getHead_image());
                }
            });


            /**
             * 条目点击跳转
             */

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The first argument to jump is null for this list, whereas the ask list
                    // passes a one-element array.
                    mAdapterInterface.jump(null, position);
                }
            });
        }
        return convertView;
    }

    private class ViewHolder {
        TextView question, yyTime, time, name, img;
        LinearLayout yy;
        GridView grid;
        ImageView yuYin, accept, head;
        RelativeLayout yyRL;
    }

}

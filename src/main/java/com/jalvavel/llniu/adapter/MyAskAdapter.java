/*
 * Backs a list of AskInfo entries with the same item_my_answer row layout as the answer list,
 * using only its name, time, text, voice and avatar views. setDatas replaces and addDatas appends
 * to the adapter's own list, each followed by notifyDataSetChanged. getView fills the row and
 * loads a 32dp circular avatar through xUtils. It forwards voice taps to showVoice, and row taps
 * to jump with a one-element label array plus the position, both on the AdapterInterface given to
 * the constructor.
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

public class MyAskAdapter extends BaseAdapter {
    private AdapterInterface mAdapterInterface;

    private LayoutInflater inflater;
    private List<AskInfo> mDatas;
    private ImageOptions mImageOptions;
    private List<String> imgs;
    private AnswerImgAdapter imgAdapter;
    private Context mContext;

    public MyAskAdapter(Context context, AdapterInterface mListener) {
        mContext=context;
        inflater = LayoutInflater.from(context);
        mAdapterInterface = mListener;
        mDatas = new ArrayList<>();
        // Shared by all rows: 32dp square, circular crop, memory cache, with default_0 shown while
        // loading and on failure.
        mImageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(32), DensityUtil.dip2px(32))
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
        // A new row is inflated and its views found only when no recycled view is offered;
        // otherwise the holder comes from the tag set here.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_my_answer, parent, false);
            holder.name = (TextView) convertView.findViewById(R.id.item_my_answer_name);
            holder.time = (TextView) convertView.findViewById(R.id.item_my_answer_time);
            holder.question = (TextView) convertView.findViewById(R.id.item_my_answer_msg);
            holder.yyTime = (TextView) convertView.findViewById(R.id.item_my_answer_yuyin_time);
            holder.yuYin = (ImageView) convertView.findViewById(R.id.item_my_answer_yuyin);
            holder.head = (ImageView) convertView.findViewById(R.id.item_my_answer_head);
            // The grid is looked up, but this adapter never sets its visibility, so it keeps
            // whatever the layout declares.
            holder.grid = (GridView) convertView.findViewById(R.id.item_my_answer_grid);
            holder.yy = (LinearLayout) convertView.findViewById(R.id.item_my_answer_yy);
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
            holder.name.setText(askInfo.getUser_name());

            /**
             * 头像
             */
            x.image().bind(holder.head, "http://app.tutor.example/" + askInfo.getHead_image(), mImageOptions);

            /**
             * 文本问题
             */
            String userName = askInfo.getUser_name();
            // The text section is shown with the value passed through Utils.getBase64 when
            // getAsk_text is non-empty and hidden otherwise, so recycled rows never keep an
            // earlier entry's question.
            if (askInfo.getAsk_text() != null && !"".equals(askInfo.getAsk_text())) {

                if (holder.question.getVisibility() == View.GONE) {
                    holder.question.setVisibility(View.VISIBLE);
                }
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
                // Captured as a final copy because holder itself is assigned in two branches and
                // cannot be used inside the listener.
                final ViewHolder finalHolder = holder;
                String length = askInfo.getAsk_voice_length();
                holder.yyTime.setText(length + "S");
                ViewGroup.LayoutParams lp = holder.yyRL.getLayoutParams();
                // Width is mMinItemWidth plus mMaxItemWidth/60 per second of voice; a length of
                // "15" adds a quarter of mMaxItemWidth. parseFloat throws if the length is null or
                // not a number.
                lp.width = (int) (BaseActivity.mMinItemWidth + (BaseActivity.mMaxItemWidth / 60f * Float.parseFloat(length)));
                holder.yyRL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Hands the callback the row's voice icon view together with the voice
                        // length, voice value and position; a fresh listener on each bind keeps
                        // these tied to the current entry.
                        mAdapterInterface.showVoice(finalHolder.yuYin, askInfo.getAsk_voice_length(), askInfo.getAsk_voice(), position);
                    }
                });

            } else {
                holder.yy.setVisibility(View.GONE);
            }

            /**
             * 条目点击跳转
             */
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the label array and position are passed, so the receiver has to find
                    // the entry by position, for example through getItem.
                    mAdapterInterface.jump(new String[]{"问答详情"}, position);
                }
            });
        }
        return convertView;
    }

    private class ViewHolder {
        TextView question, yyTime, time, name;
        LinearLayout yy;
        GridView grid;
        ImageView yuYin, head;
        RelativeLayout yyRL;
    }

}

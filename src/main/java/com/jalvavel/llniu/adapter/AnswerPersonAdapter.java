/*
 * Binds AnswerInfo entries into rows built from the answer_from_me_item layout. Each row shows an
 * optional text bubble, an optional voice bubble, an optional single attached picture and the
 * author's avatar. Entries are kept in the adapter's own list, which setDatas replaces and
 * addDatas extends, and both notify the view to redraw. Two image option sets are built once: a
 * 32dp circular set for avatars and a 170 × 200dp fit-centre set for the attached picture. Taps on
 * the voice bubble, picture and avatar go to the AdapterInterface only when one was supplied, so
 * with a null interface those taps do nothing.
 */
package com.jalvavel.llniu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.AnswerInfo;
import com.jalvavel.llniu.student.AdapterInterface;
import com.jalvavel.llniu.student.R;
import com.jalvavel.llniu.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class AnswerPersonAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<String> imgs;
    private List<AnswerInfo> mDatas;
    private Context mContext;
    private AnswerImgAdapter imgAdapter;
    private AdapterInterface mAdapterInterface;
    private ImageOptions mImageOptions, mContentImageOptions;

    public AnswerPersonAdapter(Context context, AdapterInterface adapterInterface) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        mAdapterInterface = adapterInterface;
        mDatas = new ArrayList<>();
        // Avatar options: decoded at 32dp square, cropped to a circle, cached in memory, with
        // default_0 while loading and on failure.
        mImageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(32), DensityUtil.dip2px(32))
                .setCircular(true)
                .setUseMemCache(true)
                .setFailureDrawableId(R.drawable.default_0)
                .setLoadingDrawableId(R.drawable.default_0)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setAutoRotate(true)
                .build();
        // Attached-picture options: decoded within 170 × 200dp and fitted inside the view without
        // cropping, with default_1 as placeholder and failure image.
        mContentImageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(170), DensityUtil.dip2px(200))
                .setUseMemCache(true)
                .setFailureDrawableId(R.drawable.default_1)
                .setLoadingDrawableId(R.drawable.default_1)
                .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                .setAutoRotate(true)
                .build();
    }

    /**
     * Copies the elements into the adapter's own list, so the caller's list can change afterwards
     * without affecting the rows until the next call.
     */
    public void setDatas(List<AnswerInfo> data) {
        mDatas.clear();
        mDatas.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Adds entries after the current ones, with no duplicate check.
     */
    public void addDatas(List<AnswerInfo> data) {
        mDatas.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public AnswerInfo getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it identifies a slot rather than a particular answer.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated only when nothing is recycled. A recycled row keeps its earlier
        // state, so each part below is explicitly shown or hidden.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.answer_from_me_item, parent, false);
            holder.head = (ImageView) convertView.findViewById(R.id.answer_from_me_item_head);
            holder.yuYin = (ImageView) convertView.findViewById(R.id.answer_from_me_item_yuyin);
            holder.img = (ImageView) convertView.findViewById(R.id.answer_from_me_item_img);
            holder.msg = (TextView) convertView.findViewById(R.id.answer_from_me_item_tv);
            holder.yyTime = (TextView) convertView.findViewById(R.id.answer_from_me_item_yuyin_time);
            holder.yy = (LinearLayout) convertView.findViewById(R.id.answer_from_me_item_yy);
            holder.yyRL = (RelativeLayout) convertView.findViewById(R.id.answer_from_me_item_yuyin_rl);
            holder.tvRL = (RelativeLayout) convertView.findViewById(R.id.answer_from_me_item_tv_rl);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final AnswerInfo answerInfo = mDatas.get(position);
        // A null entry leaves the row's views as they were and returns it unbound.
        if (answerInfo != null) {
            if (TextUtils.isEmpty(answerInfo.getElement_text())) {
                holder.tvRL.setVisibility(View.GONE);
            } else {
                if (holder.tvRL.getVisibility() == View.GONE) {
                    holder.tvRL.setVisibility(View.VISIBLE);
                }
                // The text is passed through Utils.getBase64 before display.
                holder.msg.setText(Utils.getBase64(answerInfo.getElement_text()));
            }
            if (TextUtils.isEmpty(answerInfo.getElement_voice())) {
                holder.yy.setVisibility(View.GONE);
            } else {
                if (holder.yy.getVisibility() == View.GONE) {
                    holder.yy.setVisibility(View.VISIBLE);
                }
                final String length = answerInfo.getElement_voice_length();
                holder.yyTime.setText(length + "S");
                ViewGroup.LayoutParams lp = holder.yyRL.getLayoutParams();
                // Voice bubble grows with the clip length; a missing or non-numeric length gives the
                // shortest bubble
                try {
                    // No upper limit is applied here. With mMinItemWidth 100 and mMaxItemWidth
                    // 300, a 120-second clip gives 100 + 300/60 × 120 = 700.
                    lp.width = (int) (BaseActivity.mMinItemWidth + BaseActivity.mMaxItemWidth / 60f * Float.parseFloat(length));
                } catch (NumberFormatException | NullPointerException e) {
                    lp.width = BaseActivity.mMinItemWidth;
                }
                holder.yyRL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mAdapterInterface != null) {
                            // showVoice receives the row's voice icon so that the caller can
                            // change it while the clip plays, along with the clip length, the
                            // voice value and the position.
                            mAdapterInterface.showVoice(holder.yuYin, answerInfo.getElement_voice_length(), answerInfo.getElement_voice(), position);
                        }
                    }
                });
                // Returning false leaves the long press unconsumed, so it continues to any other
                // long-click handling.
                holder.yyRL.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return false;
                    }
                });
            }
            if (TextUtils.isEmpty(answerInfo.getElement_images())) {
                holder.img.setVisibility(View.GONE);
            } else {
                if (holder.img.getVisibility() == View.GONE) {
                    holder.img.setVisibility(View.VISIBLE);
                }
                // The picture tap asks showImgHead for the full image at the prefixed
                // element_images path, the same path that is bound below.
                holder.img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mAdapterInterface != null) {
                            mAdapterInterface.showImgHead("http://app.example/" + answerInfo.getElement_images());
                        }
                    }
                });
                holder.img.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return false;
                    }
                });
                // The element_images value is used as one path, so only a single picture is shown
                // per answer.
                x.image().bind(holder.img, "http://app.example/" + answerInfo.getElement_images(), mContentImageOptions);
            }
            // The avatar is rebound on every call from body_head with the circular options,
            // because a recycled row may still show another author.
            x.image().bind(holder.head, "http://app.example/" + answerInfo.getBody_head(), mImageOptions);
            holder.head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAdapterInterface != null) {
                        mAdapterInterface.showImgHead("http://app.example/" + answerInfo.getBody_head());
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Caches each row's child views so that lookups happen once per inflated layout.
     */
    private class ViewHolder {
        TextView msg;
        ImageView yuYin;
        TextView yyTime;
        ImageView head;
        ImageView img;
        LinearLayout yy;
        RelativeLayout yyRL, tvRL;
    }

}

/*
 * Binds a list of AskDetailInfo entries into rows built from the item_answer_detail layout, and
 * reuses each row's child views through a ViewHolder stored as the row's tag. setDatas replaces
 * the adapter's own list and addDatas appends to it, and both trigger a redraw. getView then reads
 * that list by position. Each row shows a relative time, the poster's name (coloured differently
 * when its u_id matches the stored "u_id" preference), an accepted-answer marker, decoded text, a
 * voice bubble sized by clip length and a marker for attached images. Taps on the voice bubble,
 * the avatar and the whole row go to the AdapterInterface given at construction.
 */
package com.jalvavel.llniu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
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
import com.jalvavel.llniu.beans.AskDetailInfo;
import com.jalvavel.llniu.student.AdapterInterface;
import com.jalvavel.llniu.student.R;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class AnswerDetailAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<String> imgs;
    private List<AskDetailInfo> mDatas;
    private Context mContext;
    private AnswerImgAdapter imgAdapter;
    private AdapterInterface mAdapterInterface;
    private ImageOptions mImageOptions;

    public interface AdoptInterface {
        void isAdopted();
    }

    /**
     * The avatar options are built once and shared by every row. Avatars are cropped into a circle
     * and kept in the memory cache, and default_0 is shown while loading and on failure.
     */
    public AnswerDetailAdapter(Context context, AdapterInterface adapterInterface) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        mAdapterInterface = adapterInterface;
        mDatas = new ArrayList<>();
        mImageOptions = new ImageOptions.Builder()
                .setCircular(true)
                .setUseMemCache(true)
                .setFailureDrawableId(R.drawable.default_0)
                .setLoadingDrawableId(R.drawable.default_0)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setAutoRotate(true)
                .build();
    }

    /**
     * Copies the given elements into the adapter's own list rather than keeping the caller's list.
     * Later changes to the caller's list therefore appear only after another setDatas or addDatas
     * call.
     */
    public void setDatas(List<AskDetailInfo> data) {
        mDatas.clear();
        mDatas.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing rows without checking for repeats, so an entry passed twice shows
     * twice.
     */
    public void addDatas(List<AskDetailInfo> data) {
        mDatas.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public AskDetailInfo getItem(int position) {
        return mDatas.get(position);
    }

    /**
     * The position doubles as the id, so ids refer to slots rather than entries and change when
     * the list is replaced.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A null convertView means a new row must be inflated and its views looked up once.
        // Otherwise the recycled row's holder is reused, so every bound field below must be set
        // again on each call.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_answer_detail, parent, false);
            holder.time = (TextView) convertView.findViewById(R.id.item_ad_time);
            holder.question = (TextView) convertView.findViewById(R.id.item_ad_msg);
            holder.yyTime = (TextView) convertView.findViewById(R.id.item_ad_yuyin_time);
            holder.name = (TextView) convertView.findViewById(R.id.item_ad_name);
            holder.imgtext = (TextView) convertView.findViewById(R.id.item_ad_imgtext);
            holder.yuYin = (ImageView) convertView.findViewById(R.id.item_ad_yuyin);
            holder.head = (ImageView) convertView.findViewById(R.id.item_ad_head);
            holder.grid = (GridView) convertView.findViewById(R.id.item_ad_grid);
            holder.yy = (LinearLayout) convertView.findViewById(R.id.item_ad_yy);
            holder.accept = (ImageView) convertView.findViewById(R.id.item_ad_accept);
            holder.yyRL = (RelativeLayout) convertView.findViewById(R.id.item_ad_yuyin_rl);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final AskDetailInfo askDetailInfo = mDatas.get(position);
        // A null entry skips all binding and the row view is returned as it came in.
        if (askDetailInfo != null) {
            try {
                // Element time is in seconds, which is why the millisecond clock is divided by
                // 1000. A missing or non-numeric time is caught, and the time text is left empty.
                holder.time.setText(Utils.translateDate(Long.parseLong(askDetailInfo.getElement_time()), (System.currentTimeMillis() / 1000)));
            } catch (Exception e) {
                holder.time.setText("");
                e.printStackTrace();
            }
            String name = askDetailInfo.getUser_name();
            holder.name.setText(name);
            String u_id = askDetailInfo.getU_id();
            // The default colour is set before the check because a recycled row may still carry
            // the highlight colour from an earlier binding.
            holder.name.setTextColor(Color.parseColor("#555555"));
            // Highlight the name of the logged-in user
            if (u_id != null && u_id.equals(SharedPreferencesUtils.getParam(mContext, "u_id", "0x00"))) {
                holder.name.setTextColor(Color.parseColor("#239ded"));
            }
            // The accepted marker shows only when best_answer is exactly "1". Any other value,
            // including null, hides it.
            holder.accept.setVisibility("1".equals(askDetailInfo.getBest_answer()) ? View.VISIBLE : View.GONE);
            if (TextUtils.isEmpty(askDetailInfo.getElement_text())) {
                holder.question.setVisibility(View.GONE);
            } else {
                // Rows are recycled, so a row hidden for an earlier empty text must be made
                // visible again here.
                if (holder.question.getVisibility() == View.GONE) {
                    holder.question.setVisibility(View.VISIBLE);
                }
                // The stored text is passed through Utils.getBase64 before it is shown.
                holder.question.setText(Utils.getBase64(askDetailInfo.getElement_text()));
            }
            if (TextUtils.isEmpty(askDetailInfo.getElement_voice())) {
                holder.yy.setVisibility(View.GONE);
            } else {
                if (holder.yy.getVisibility() == View.GONE) {
                    holder.yy.setVisibility(View.VISIBLE);
                }
                final String length = askDetailInfo.getElement_voice_length();
                holder.yyTime.setText(length + "S");
                ViewGroup.LayoutParams lp = holder.yyRL.getLayoutParams();
                // Voice bubble grows with the clip length, capped at min + max width; a missing or
                // non-numeric length gives the shortest bubble
                try {
                    // Example with mMinItemWidth 100 and mMaxItemWidth 300: a 30-second clip gives
                    // 100 + 300/60 × 30 = 250. A 90-second clip gives 550, which is capped to 400.
                    lp.width = Math.min((int) (BaseActivity.mMinItemWidth + BaseActivity.mMaxItemWidth / 60f * Float.parseFloat(length)), (BaseActivity.mMinItemWidth + BaseActivity.mMaxItemWidth));
                } catch (NumberFormatException | NullPointerException e) {
                    lp.width = BaseActivity.mMinItemWidth;
                }
                // A new listener is set on every bind, so a recycled row reports the current entry
                // and position rather than those of its earlier binding.
                holder.yyRL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAdapterInterface.showVoice(holder.yuYin, askDetailInfo.getElement_voice_length(), askDetailInfo.getElement_voice(), position);
                    }
                });
            }
            // Only the presence of an images string is shown here, as the visibility of the
            // imgtext marker.
            holder.imgtext.setVisibility(TextUtils.isEmpty(askDetailInfo.getElement_images()) ? View.GONE : View.VISIBLE);
            // The avatar is loaded by prefixing head_image with the fixed server address and is
            // shown with the circular options above.
            x.image().bind(holder.head, "http://app.example/" + askDetailInfo.getHead_image(), mImageOptions);
            holder.head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAdapterInterface.showImgHead("http://app.example/" + askDetailInfo.getHead_image());
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // jump receives the poster's u_id, the t_id, an empty third slot and the user
                    // name, in that order, plus the row position.
                    mAdapterInterface.jump(new String[]{askDetailInfo.getU_id(), askDetailInfo.getT_id(), null, askDetailInfo.getUser_name()}, position);
                }
            });
        }
        return convertView;
    }

    /**
     * Holds the row's child views so that findViewById runs once per inflated row and not on every
     * bind.
     */
    private class ViewHolder {
        TextView time, question, yyTime, name, imgtext;
        ImageView yuYin, head, accept;
        GridView grid;
        LinearLayout yy;
        RelativeLayout yyRL;
    }

}

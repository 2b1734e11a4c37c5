/*
 * Lists questions, each row showing asker name and avatar, relative ask time, answer count,
 * optional text, an optional voice bubble and a grid of image or video entries. The adapter only
 * binds data: voice playback, enlarging the avatar and navigation are handed to the
 * AdapterInterface passed to the constructor, with the row position as the reference. setDatas or
 * addDatas fill the list, and getView sets every optional section on each bind because rows are
 * recycled.
 */
package com.jalvavel.llniu.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.jalvavel.llniu.beans.AskInfo;
import com.jalvavel.llniu.student.AdapterInterface;
import com.jalvavel.llniu.student.R;
import com.jalvavel.llniu.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class AnswerAdapter extends BaseAdapter {
    private List<AskInfo> mDatas;
    private ImageOptions mImageOptions;
    private LayoutInflater inflater;
    private AdapterInterface mAdapterInterface;
    private Context mContext;
    /**
     * imgs and imgAdapter are rebuilt for every row that shows media and replaced on the next
     * bind; each grid keeps its own reference to the adapter it was given.
     */
    private List<String> imgs;
    private AnswerImgAdapter imgAdapter;

    public AnswerAdapter(Context context, AdapterInterface mAdapterInterface) {
        this.mContext = context;
        inflater = LayoutInflater.from(this.mContext);
        this.mAdapterInterface = mAdapterInterface;
        mDatas = new ArrayList<>();

        // Avatars are loaded at 32dp, circular and memory-cached, falling back to default_0 while
        // loading or on failure.
        mImageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(32), DensityUtil.dip2px(32))//图片大小
                .setCircular(true)
                .setUseMemCache(true)
                .setFailureDrawableId(R.drawable.default_0)
                .setLoadingDrawableId(R.drawable.default_0)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setAutoRotate(true)
                .build();


    }

    public void setDatas(List<AskInfo> datas) {
        mDatas.clear();
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    public void addDatas(List<AskInfo> datas) {
        mDatas.addAll(datas);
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
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_anwser, parent, false);
            holder.time = (TextView) convertView.findViewById(R.id.id_anwser_time);
            holder.person = (TextView) convertView.findViewById(R.id.id_anwser_person);
            holder.question = (TextView) convertView.findViewById(R.id.id_anwser_question);
            holder.yyTime = (TextView) convertView.findViewById(R.id.id_anwser_yuyin_time);
            holder.name = (TextView) convertView.findViewById(R.id.id_anwser_name);
            holder.ans = (TextView) convertView.findViewById(R.id.id_anwser_ans);
            holder.yuYin = (ImageView) convertView.findViewById(R.id.id_anwser_yuyin);
            holder.head = (ImageView) convertView.findViewById(R.id.id_anwser_head);
            holder.grid = (GridView) convertView.findViewById(R.id.id_anwser_grid);
            holder.yy = (LinearLayout) convertView.findViewById(R.id.id_anwser_yy);
            holder.yyRL = (RelativeLayout) convertView.findViewById(R.id.id_anwser_yuyin_rl);
            convertView.setTag(holder);
            // Grid height is one fifth of BaseActivity.mWidth and is set once at inflation, so
            // recycled rows keep it; a 1080 px width gives a 216 px grid.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.grid.getLayoutParams();
            lp.height = BaseActivity.mWidth / 5;
            holder.grid.setLayoutParams(lp);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final AskInfo askInfo = mDatas.get(position);
        if (askInfo != null) {
            try {
                // Ask time is in seconds and is compared with the current time, also converted
                // from milliseconds to seconds. If it is not a number, the exception is printed
                // and the time text is left unchanged, which on a recycled row means the previous
                // question's time.
                holder.time.setText(Utils.translateDate(Long.parseLong(askInfo.getAsk_time()), System.currentTimeMillis() / 1000));
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.person.setText(askInfo.getAnswer_count() + "人回答");
            holder.name.setText(askInfo.getUser_name());
            // Each optional part is hidden when its field is empty and made visible again
            // otherwise, since a recycled row may have been hidden for an earlier question.
            if (TextUtils.isEmpty(askInfo.getAsk_text())) {
                holder.question.setVisibility(View.GONE);
            } else {
                if (holder.question.getVisibility() == View.GONE) {
                    holder.question.setVisibility(View.VISIBLE);
                }
                holder.question.setText(Utils.getBase64(askInfo.getAsk_text()));
            }
            if (TextUtils.isEmpty(askInfo.getAsk_voice())) {
                holder.yy.setVisibility(View.GONE);
            } else {
                if (holder.yy.getVisibility() == View.GONE) {
                    holder.yy.setVisibility(View.VISIBLE);
                }
                final ViewHolder finalHolder = holder;
                String length = askInfo.getAsk_voice_length();
                holder.yyTime.setText(length + "S");
                ViewGroup.LayoutParams lp = holder.yyRL.getLayoutParams();
                // Bubble width grows linearly with the voice length in seconds: mMinItemWidth plus
                // mMaxItemWidth/60 per second, so a 30 s clip adds half of mMaxItemWidth to the
                // minimum.
                lp.width = (int) (BaseActivity.mMinItemWidth + BaseActivity.mMaxItemWidth / 60f * Float.parseFloat(length));
                holder.yyRL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Hands the interface the row's voice icon along with the length, the
                        // voice path and the position.
                        mAdapterInterface.showVoice(finalHolder.yuYin, askInfo.getAsk_voice_length(), askInfo.getAsk_voice(), position);
                    }
                });

            }
            // Images take precedence over video. A comma-separated image field gives one grid
            // entry per path, so "a.jpg,b.jpg" gives two. Only when that field is empty does a
            // non-empty video path give a single entry, and with neither the grid is hidden.
            if (TextUtils.isEmpty(askInfo.getAsk_images())) {
                if (TextUtils.isEmpty(askInfo.getAsk_video())) {
                    holder.grid.setVisibility(View.GONE);
                } else {
                    if (holder.grid.getVisibility() == View.GONE) {
                        holder.grid.setVisibility(View.VISIBLE);
                    }
                    imgs = new ArrayList<>();
                    imgs.add("http://app.example/" + askInfo.getAsk_video());
                    imgAdapter = new AnswerImgAdapter(mContext, imgs, mAdapterInterface);
                    holder.grid.setAdapter(imgAdapter);
                }
            } else {
                if (holder.grid.getVisibility() == View.GONE) {
                    holder.grid.setVisibility(View.VISIBLE);
                }
                String[] img = askInfo.getAsk_images().split(",");
                imgs = new ArrayList<>();
                for (int i = 0; i < img.length; i++) {
                    imgs.add("http://app.example/" + img[i]);
                }
                imgAdapter = new AnswerImgAdapter(mContext, imgs, mAdapterInterface);
                holder.grid.setAdapter(imgAdapter);
            }
            // Relative paths for the avatar, images and video all get the same host prefix.
            x.image().bind(holder.head, "http://app.example/" + askInfo.getHead_image(), mImageOptions);
            holder.head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mAdapterInterface.showImgHead("http://app.example/" + askInfo.getHead_image());
                }
            });
            // Tapping anywhere on the row asks for the question-detail screen by label and
            // position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mAdapterInterface.jump(new String[]{"问答详情"}, position);
                }
            });
            // State "2" selects the solved label and icon; any other state selects the answer
            // label and pencil icon.
            holder.ans.setText("2".equals(askInfo.getAsk_state()) ? "已解决" : "回答");
            Drawable drawable = mContext.getResources().getDrawable("2".equals(askInfo.getAsk_state()) ? R.drawable.solved : R.drawable.pencil);
            // setCompoundDrawables draws with the drawable's existing bounds, so the bounds are
            // first set to its minimum size, or the icon would not appear.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.ans.setCompoundDrawables(drawable, null, null, null);
            holder.ans.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The answer tap jumps to the one-on-one flow only for unsolved questions; on
                    // solved ones it does nothing.
                    if (!"2".equals(askInfo.getAsk_state())) {
                        mAdapterInterface.jump(new String[]{"一对一"}, position);
                    }
                }
            });
        }

        return convertView;
    }

    private class ViewHolder {
        TextView time, person, question, yyTime, name, ans;
        ImageView yuYin, head;
        GridView grid;
        LinearLayout yy;
        RelativeLayout yyRL;

    }
}

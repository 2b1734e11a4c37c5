/*
 * Adapts a list of attachment URLs to a grid of at most four cells, choosing per position an image
 * cell or a video cell by whether the URL ends in ".mp4". The list given to the constructor is
 * held directly, so setDatas clears and refills that same object, and the caller sees it change
 * too. Pictures load through xUtils, cropped to a square a fifth of the screen wide, and video
 * cells show a tinted frame from Utils.showVideoBitmap. A tap on either kind passes the whole list
 * and the tapped position to the AdapterInterface, if one was given.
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
import com.jalvavel.llniu.student.AdapterInterface;
import com.jalvavel.llniu.student.R;
import com.jalvavel.llniu.utils.Utils;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class AnswerImgAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<String> imgs;
    private Context mContext;
    private AdapterInterface mAdapterInterface;
    private ImageOptions mImageOptions;

    /**
     * Reporting two view types keeps separate recycle pools, so getView never receives an image
     * row for a video position or the reverse.
     */
    private static final int ITEM_COUNT = 2;
    public static final int ITEM_IMG = 0;
    public static final int ITEM_VIDEO = 1;

    public AnswerImgAdapter(Context context, List<String> data, AdapterInterface adapterInterface) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        imgs = data;
        mAdapterInterface = adapterInterface;
        // Placeholders sit at the top-left through FIT_START, while loaded pictures are stretched
        // to fill their cell through FIT_XY.
        mImageOptions = new ImageOptions.Builder()
                .setSize(BaseActivity.mWidth / 5, BaseActivity.mWidth / 5)
                .setCrop(true)
                .setUseMemCache(true)
                .setFailureDrawableId(R.drawable.default_1)
                .setLoadingDrawableId(R.drawable.default_1)
                .setPlaceholderScaleType(ImageView.ScaleType.FIT_START)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setAutoRotate(true)
                .build();
    }

    @Override
    public int getItemViewType(int position) {
        String file_url = imgs.get(position);
        // The match is case-sensitive, so any URL without an exact lower-case ".mp4" ending is
        // drawn as a picture.
        return file_url.endsWith(".mp4") ? ITEM_VIDEO : ITEM_IMG;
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
        // No more than four cells are reported. With six URLs, positions 4 and 5 are never
        // requested by the grid.
        return imgs.size() <= 4 ? imgs.size() : 4;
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
        ViewHolder holder;
        // The type is computed first because it picks both the layout to inflate and the binding
        // branch below.
        int type = getItemViewType(position);
        if (convertView == null) {
            holder = new ViewHolder();
            if (type == ITEM_IMG) {
                convertView = inflater.inflate(R.layout.item_answer_img, parent, false);
                holder.img = (ImageView) convertView.findViewById(R.id.item_answer_img);
            } else if (type == ITEM_VIDEO) {
                convertView = inflater.inflate(R.layout.item_photo_video, parent, false);
                holder.video = (ImageView) convertView.findViewById(R.id.item_myself_photo_video);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Image rows rebind the picture and the click listener every time, since the row may have
        // shown another URL before.
        if (type == ITEM_IMG) {
            x.image().bind(holder.img, imgs.get(position), mImageOptions);
            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAdapterInterface != null) {
                        // The whole list goes to showImgs, not just the four visible entries, with
                        // the tapped position as the index.
                        mAdapterInterface.showImgs(imgs, position);
                    }
                }
            });
        } else if (type == ITEM_VIDEO) {
            // A failure while tinting or loading the video frame is logged and the cell is still
            // returned. It may then lack a click listener.
            try {
                holder.video.setColorFilter(Color.parseColor("#77000000"));
                Utils.showVideoBitmap(holder.video, imgs.get(position), 4);
                holder.video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mAdapterInterface != null) {
                            mAdapterInterface.showImgs(imgs, position);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return convertView;
    }

    /**
     * Each row fills only the field for its own layout; the other stays null.
     */
    private class ViewHolder {
        ImageView img;
        ImageView video;
    }

}

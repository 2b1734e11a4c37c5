/*
 * Backs a grid of attached question files made of image entries, video entries and one add tile
 * kept at the end. The list ends with the sentinel fileAdd, which setDatas re-appends and addDatas
 * inserts in front of, so new files land before the add tile. getItemViewType picks each row's
 * kind from the entry's type string. getView inflates and tags a matching ViewHolder once per
 * recycled view, then rebinds it on every call. The showDelete and showAdd flags, changed through
 * their setters, decide which buttons and photos appear, and deleting an image removes it here
 * before reporting it to the OnClickPhotoListener.
 */
package com.jalvavel.llniu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.AskFileInfo;
import com.jalvavel.llniu.student.R;
import com.jalvavel.llniu.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class AskImgAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<AskFileInfo> mDatas;
    private ImageOptions mImageOptions;

    /**
     * Set to true in the constructor, so delete buttons show until setShowDelete(false) is called.
     */
    private boolean showDelete;//显示删除按钮
    /**
     * Starts false; when true, both image rows and the add tile hide their photo view.
     */
    private boolean showAdd;//选择提问图片，隐藏添加按钮

    /**
     * Must match the three type constants, because ListView needs every view type in the range 0
     * to ITEM_COUNT - 1 to recycle rows correctly.
     */
    private static final int ITEM_COUNT = 3;
    public static final int ITEM_IMG = 0;
    public static final int ITEM_VIDEO = 1;
    public static final int ITEM_ADD = 2;

    private OnClickPhotoListener mListener;

    public void setOnClickPhotoListener(OnClickPhotoListener l) {
        this.mListener = l;
    }

    //添加类型
    private AskFileInfo fileAdd;

    public AskImgAdapter(Context context) {
        super();
        inflater = LayoutInflater.from(context);
        mDatas = new ArrayList<>();
        // The grid starts with only the add tile. Neither "add" nor "" is images or videos, so
        // getItemViewType maps this entry to ITEM_ADD.
        mDatas.add(fileAdd = new AskFileInfo(0L, "add", ""));
        // Thumbnails are decoded at a quarter of BaseActivity.mWidth on each side and stretched
        // with FIT_XY, with default_1 shown while loading and on failure.
        mImageOptions = new ImageOptions.Builder()
                .setUseMemCache(true)
                .setSize(BaseActivity.mWidth / 4, BaseActivity.mWidth / 4)
                .setFailureDrawableId(R.drawable.default_1)
                .setLoadingDrawableId(R.drawable.default_1)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setAutoRotate(true)
                .build();
        showDelete = true;
    }

    /**
     * Replaces every entry and re-appends fileAdd so the add tile stays last; an empty list leaves
     * only the add tile.
     */
    public void setDatas(List<AskFileInfo> data) {
        mDatas.clear();
        mDatas.addAll(data);
        mDatas.add(fileAdd);
        notifyDataSetChanged();
    }

    public void addDatas(List<AskFileInfo> data) {
        // Inserts at the sentinel's index so it stays last: with [a, b, add], adding [c] inserts
        // at index 2, giving [a, b, c, add]. This relies on fileAdd being present, which the
        // constructor and setDatas ensure; an index of -1 would make addAll throw.
        mDatas.addAll(mDatas.indexOf(fileAdd), data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Type "images" maps to ITEM_IMG and "videos" to ITEM_VIDEO; every other type, the
        // sentinel included, maps to ITEM_ADD.
        return "images".equals(mDatas.get(position).getType()) ? ITEM_IMG : ("videos".equals(mDatas.get(position).getType()) ? ITEM_VIDEO : ITEM_ADD);
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_COUNT;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public AskFileInfo getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever an earlier entry is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolder holder;
        // Views are inflated only when convertView is null; a recycled view comes back with the
        // same type, so its tagged holder has the fields that type's branch filled.
        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
                case ITEM_IMG:
                    //图片
                    convertView = inflater.inflate(R.layout.item_photo_img, parent, false);
                    holder.photo = (ImageView) convertView.findViewById(R.id.item_myself_photo_img);
                    holder.select = (ImageView) convertView.findViewById(R.id.item_myself_photo_img_select);
                    break;
                case ITEM_VIDEO:
                    //视频
                    convertView = inflater.inflate(R.layout.item_photo_video, parent, false);
                    holder.photo = (ImageView) convertView.findViewById(R.id.item_myself_photo_video);
                    holder.select = (ImageView) convertView.findViewById(R.id.item_myself_photo_video_select);
                    holder.play = (ImageView) convertView.findViewById(R.id.item_myself_photo_play);
                    break;
                case ITEM_ADD:
                    //添加
                    convertView = inflater.inflate(R.layout.item_photo_add, parent, false);
                    holder.photo = (ImageView) convertView.findViewById(R.id.item_myself_add_img);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        switch (type) {
            case ITEM_IMG:
                if (showAdd) {
                    //隐藏添加按钮，只显示切换时的图片
                    holder.photo.setVisibility(View.GONE);
                } else if (holder.photo.getVisibility() == View.GONE) {
                    holder.photo.setVisibility(View.VISIBLE);
                }
                // Hidden first because a recycled row may still show the button from an earlier
                // bind; it becomes visible again only when showDelete is true.
                holder.select.setVisibility(View.GONE);
                final AskFileInfo imgBean = mDatas.get(position);
                x.image().bind(holder.photo, "http://app.example/" + imgBean.getUrl(), mImageOptions);
                // The click removes the entry locally, then passes the removed row's position and
                // URL to the listener, then redraws; with no listener set the click does nothing.
                holder.select.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mDatas.remove(position);
                            mListener.deletePhotos(position,imgBean.getUrl());
                            notifyDataSetChanged();
                        }
                    }
                });
                if (showDelete) {
                    holder.select.setVisibility(View.VISIBLE);
                }

                break;
            case ITEM_VIDEO:
                holder.select.setVisibility(View.GONE);
                AskFileInfo videoBean = mDatas.get(position);
                // Any exception while logging or loading the video frame is caught and printed so
                // it does not escape getView.
                try {
                    Log.i("video", videoBean.getUrl());
                    // Tints the thumbnail with a colour filter before the video frame is drawn
                    // into it.
                    holder.photo.setColorFilter(Color.parseColor("#77000000"));
                    Utils.showVideoBitmap(holder.photo, "http://app.example/" + videoBean.getUrl(), 4);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case ITEM_ADD:
                if (showAdd) {
                    //隐藏添加按钮，只显示切换时的图片
                    holder.photo.setVisibility(View.GONE);
                } else if (holder.photo.getVisibility() == View.GONE) {
                    holder.photo.setVisibility(View.VISIBLE);
                }
                break;
        }
        return convertView;
    }

    /**
     * 是否显示删除按钮
     *
     * @param show
     */
    public void setShowDelete(boolean show) {
        this.showDelete = show;
        notifyDataSetChanged();
    }

    /**
     * 是否显示添加按钮
     *
     * @param show
     */
    public void setShowAdd(boolean show) {
        this.showAdd = show;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        ImageView photo;
        ImageView select;
        ImageView play;
    }

    /**
     * deletePhotos receives the position and URL of an image that this adapter has already removed
     * from its list.
     */
    public interface OnClickPhotoListener {
        void deleteVideo(long id);
        void deletePhotos(int position,String id);
    }
}

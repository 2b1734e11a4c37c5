/*
 * Backs a list or grid of a teacher's works in which picture beans, video beans and any other
 * object (shown as an add cell) share one list of Object. setDatas and addDatas fill that list and
 * redraw. getItemViewType sorts each entry by its class, and getView inflates and binds one of
 * three layouts for that type. The showDelete flag, set through setShowSingleOne, decides how many
 * entries are counted and whether the add cell's image is hidden. Pictures load through xUtils
 * with mImageOptions, while video thumbnails go through Utils.showVideoBitmap.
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
import com.jalvavel.llniu.beans.TeacherPhotoInfo;
import com.jalvavel.llniu.student.R;
import com.jalvavel.llniu.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 老师作品List的适配器 实现图片和视频的展示
 */
public class TeacherAllPhotoAdapter extends BaseAdapter {

    /**
     * 图片 视频 的区分
     */
    public static final int ITEM_IMG = 0;
    public static final int ITEM_VIDEO = 1;
    public static final int ITEM_ADD = 2;

    /**
     * 每个item之间不共享元素的类型个数
     */
    private static final int ITEM_COUNT = 3;
    /**
     * Holds picture beans, video beans and add-cell objects side by side. Entries are never
     * filtered here, only counted and typed when drawn.
     */
    private List<Object> mDatas;
    private LayoutInflater inflater;
    private ImageOptions mImageOptions;

    /**
     * When false, at most four entries are shown and the add cell stays visible. When true, every
     * entry is shown and the add cell's image is hidden.
     */
    private boolean showDelete;

    public TeacherAllPhotoAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        mDatas = new ArrayList<Object>();
        // Pictures are decoded as a square a quarter of BaseActivity.mWidth on a side, so a width
        // of 1080 gives 270 by 270. The same placeholder shows while loading and after a failure.
        mImageOptions = new ImageOptions.Builder()
                .setUseMemCache(true)//是否使用缓存
                .setSize(BaseActivity.mWidth / 4, BaseActivity.mWidth / 4)
                .setFailureDrawableId(R.drawable.default_1)
                .setLoadingDrawableId(R.drawable.default_1)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setAutoRotate(true)
                .build();
    }

    /**
     * Copies the given entries into the adapter's own list, so later changes to the caller's list
     * are not seen until the next call.
     */
    public void setDatas(List<Object> datas) {
        mDatas.clear();
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    public void addDatas(List<Object> datas) {
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Any other class, and also a null entry, falls through to ITEM_ADD, so the add cell needs
        // no bean type of its own.
        Object object = mDatas.get(position);
        if (object instanceof TeacherPhotoInfo.IlistBean) {
            return ITEM_IMG;
        } else if (object instanceof TeacherPhotoInfo.VlistBean) {
            return ITEM_VIDEO;
        } else {
            return ITEM_ADD;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three values getItemViewType can return, or the recycler could pass back
        // a view inflated for another layout.
        return ITEM_COUNT;
    }

    @Override
    public int getCount() {
        // With showDelete false the count is capped: six entries show as four, while two show as
        // two. With it true, all six show, and positions past the cap are never requested.
        return !showDelete ? (mDatas.size() <= 4 ? mDatas.size() : 4) : mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolder mHolder = null;
        // A recycled convertView comes from the same view type as this position, so its tag holds
        // a holder whose fields fit this layout.
        if (convertView == null) {
            mHolder = new ViewHolder();
            if (type == ITEM_IMG) {
                convertView = inflater.inflate(R.layout.item_photo_img, parent, false);
                mHolder.photo = (ImageView) convertView.findViewById(R.id.item_myself_photo_img);
                mHolder.select = (ImageView) convertView.findViewById(R.id.item_myself_photo_img_select);
            } else if (type == ITEM_VIDEO) {
                convertView = inflater.inflate(R.layout.item_photo_video, parent, false);
                mHolder.photo = (ImageView) convertView.findViewById(R.id.item_myself_photo_video);
                mHolder.select = (ImageView) convertView.findViewById(R.id.item_myself_photo_video_select);
                mHolder.play = (ImageView) convertView.findViewById(R.id.item_myself_photo_play);
            } else {
                convertView = inflater.inflate(R.layout.item_photo_add, parent, false);
                mHolder.photo = (ImageView) convertView.findViewById(R.id.item_myself_add_img);
            }
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        // Binding runs on every call, new or recycled, so a reused cell is refilled with the entry
        // at this position.
        if (type == ITEM_IMG) {
            TeacherPhotoInfo.IlistBean imgBean = (TeacherPhotoInfo.IlistBean) mDatas.get(position);
            x.image().bind(mHolder.photo, "http://app.example/" + imgBean.getMini_pic_url(), mImageOptions);
        } else if (type == ITEM_VIDEO) {
            TeacherPhotoInfo.VlistBean videoBean = (TeacherPhotoInfo.VlistBean) mDatas.get(position);
            // Any exception while building the video thumbnail is printed and swallowed, so one
            // bad entry does not stop the rest of the list from drawing.
            try {
                Log.i("video", videoBean.getVideo_url());
                mHolder.photo.setColorFilter(Color.parseColor("#77000000"));//半透明黑色
                Utils.showVideoBitmap(mHolder.photo, "http://app.example/" + videoBean.getVideo_url(), 4);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A recycled add cell may have been hidden while showDelete was set, so it is made
            // visible again once the flag is cleared.
            if (showDelete) {
                mHolder.photo.setVisibility(View.GONE);
            } else {
                if (mHolder.photo.getVisibility() == View.GONE) {
                    mHolder.photo.setVisibility(View.VISIBLE);
                }
            }
        }
        return convertView;
    }
    /**
     * 设置点击后图片的显示
     */
    public void setShowSingleOne(boolean showDelete) {
        // Both getCount and the add cell's visibility depend on this flag, so the redraw below is
        // needed for either change to appear.
        this.showDelete = showDelete;
        notifyDataSetChanged();
    }
    private class ViewHolder {
        ImageView photo;
        ImageView select;
        ImageView play;
    }
}

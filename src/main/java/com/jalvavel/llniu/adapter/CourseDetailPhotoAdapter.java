/*
 * Shows a course's photos and videos as a grid, holding entries as plain Objects and choosing each
 * row's kind by its class. When showDelete is false, the grid shows at most the first four
 * entries. setShowSingleOne(true) shows all entries and hides any add tile. getView inflates a
 * layout per type once, keeps its views in a tagged ViewHolder, and binds images and video cover
 * images with the shared ImageOptions.
 */
package com.jalvavel.llniu.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.CourseDetailPhotoInfo;
import com.jalvavel.llniu.student.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class CourseDetailPhotoAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Holds IdataBean and VdataBean entries; any other object is shown as an add tile.
     */
    private List<Object> mDatas;
    private ImageOptions mImageOptions;

    /**
     * Starts false, which caps getCount at four entries.
     */
    private boolean showDelete;//显示全部，并隐藏添加按钮

    private static final int ITEM_COUNT = 3;
    public static final int ITEM_IMG = 0;
    public static final int ITEM_VIDEO = 1;
    public static final int ITEM_ADD = 2;


    public CourseDetailPhotoAdapter(Context context) {
        super();
        inflater = LayoutInflater.from(context);
        mDatas = new ArrayList<>();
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
    }

    public void setDatas(List<Object> data) {
        mDatas.clear();
        mDatas.addAll(data);
        notifyDataSetChanged();
    }

    public void addDatas(List<Object> data) {
        mDatas.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Chooses by runtime class: IdataBean is ITEM_IMG, VdataBean is ITEM_VIDEO and everything
        // else is ITEM_ADD. getView casts on the same basis, so the two must stay in step.
        return (mDatas.get(position) instanceof CourseDetailPhotoInfo.IdataBean) ? ITEM_IMG : ((mDatas.get(position) instanceof CourseDetailPhotoInfo.VdataBean) ? ITEM_VIDEO : ITEM_ADD);
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_COUNT;
    }

    @Override
    public int getCount() {
        // With showDelete false, 7 entries give 4 rows and 3 entries give 3; with it true, all 7
        // are counted. Entries past the fourth stay in mDatas and appear once showDelete is set.
        int count = 0;
        if (!showDelete) {
            count = mDatas.size() > 4 ? 4 : mDatas.size();
        } else {
            count = mDatas.size();
        }
        return count;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolder holder;
        // Views are inflated only for a null convertView; a recycled view comes back with the same
        // type, so its holder already has that type's fields.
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
                final CourseDetailPhotoInfo.IdataBean imgBean = (CourseDetailPhotoInfo.IdataBean) mDatas.get(position);
                x.image().bind(holder.photo, "http://app.example/" + imgBean.getImage_url(), mImageOptions);
                break;
            case ITEM_VIDEO:
                // A video row shows its cover image through the same loader as photos; the video
                // URL itself is only logged.
                CourseDetailPhotoInfo.VdataBean videoBean = (CourseDetailPhotoInfo.VdataBean) mDatas.get(position);
                // Exceptions from logging or binding are caught and printed so they do not escape
                // getView.
                try {
                    Log.i("video", videoBean.getVideo_url());
                    x.image().bind(holder.photo, "http://app.example/" + videoBean.getVideo_image(), mImageOptions);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case ITEM_ADD:
                if (showDelete) {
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
     * 是否显示所有
     *
     * @param show
     */
    public void setShowSingleOne(boolean show) {
        // Setting true stores the value in showDelete, which lifts the four-entry cap and hides
        // the add tile's photo; setting false restores both, and either way the grid redraws.
        this.showDelete = show;
        notifyDataSetChanged();
    }


    private class ViewHolder {
        ImageView photo;
        ImageView select;
        ImageView play;
    }
}

/*
 * Lists course comments, each row with commenter name, time, text, circular avatar and star
 * rating. The constructor prepares the avatar image options and measures the star drawable so that
 * every row's RatingBar can be sized to it, while setDatas and addDatas feed the backing list.
 * getView binds a row through a ViewHolder that tags itself on the view, then loads the avatar
 * asynchronously with xUtils and guards the result by the URL stored on the ImageView.
 */
package com.jalvavel.llniu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvavel.llniu.beans.AllCommentInfo;
import com.jalvavel.llniu.student.R;
import com.jalvavel.llniu.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class AllCommentAdapter extends BaseAdapter {

    private List<AllCommentInfo> mDatas;
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Most recently bound comment; getView overwrites it on each call, so it holds no per-row
     * state.
     */
    private AllCommentInfo allCommentInfo;
    private ImageOptions mImageOptions;

    public AllCommentAdapter(Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from(this.mContext);
        mDatas = new ArrayList<>();
        // Avatar loads are scaled to 32dp square, cropped to a circle and cached in memory, with
        // default_1 shown while loading or on failure.
        mImageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(32), DensityUtil.dip2px(32))//图片大小
                .setCircular(true)
                .setUseMemCache(true)
                .setFailureDrawableId(R.drawable.default_1)
                .setLoadingDrawableId(R.drawable.default_1)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setAutoRotate(true)
                .build();
        // The red_star drawable's pixel height becomes the fixed RatingBar height; it must be set
        // here because ViewHolder reads scoreHeight when a row is first inflated.
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.red_star);
        scoreHeight = bm.getHeight();
    }
    public void setDatas(List<AllCommentInfo> datas) {
        mDatas.clear();
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    public void addDatas(List<AllCommentInfo> datas) {
        mDatas.addAll(datas);
        notifyDataSetChanged();

    }
    /**
     * Height in pixels of the decoded red_star bitmap, assigned in the constructor before any row
     * exists.
     */
    private int scoreHeight;

    @Override
    public int getCount() {
        return mDatas.size();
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
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_course_comment, null);
            // The instance is not kept here: its constructor calls setTag on the view, and the
            // next line reads it back.
            new ViewHolder(convertView);
        }
        final ViewHolder holder= (ViewHolder) convertView.getTag();
        allCommentInfo = mDatas.get(position);
        holder.item_rated_detail_time_s.setText(allCommentInfo.getUser_evaluate_time());
        holder.item_rated_detail_name_s.setText(allCommentInfo.getUser_name());
        // The comment body passes through Utils.getBase64 before display; the other fields are
        // shown as received.
        holder.item_rated_detail_question_s.setText(Utils.getBase64(allCommentInfo.getUser_evaluate_content()));
        // The avatar path is relative and gets the host prefix. The row shows the default avatar
        // until the load succeeds, and a late callback is dropped once the row shows another comment.
        final String headUrl = "http://app.example/"+allCommentInfo.getHead_image();
        holder.item_rated_detail_head_s.setTag(headUrl);
        holder.item_rated_detail_head_s.setImageResource(R.drawable.default_1);
        x.image().loadDrawable(headUrl,mImageOptions,new Callback.CommonCallback<Drawable>(){

            @Override
            public void onSuccess(Drawable drawable) {
                if (headUrl.equals(holder.item_rated_detail_head_s.getTag())) {
                    holder.item_rated_detail_head_s.setImageDrawable(drawable);
                }
            }

            // Errors, cancellation and completion need no handling here: the row keeps the default
            // avatar that was set before the load began.
            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
        // The star value arrives as a string; a null value or one that is not a number makes
        // parseFloat throw here.
        holder.item_rated_detail_rated.setRating(Float.parseFloat(allCommentInfo.getUser_evaluate_star()));
        return convertView;
    }
    class ViewHolder{
        TextView item_rated_detail_name_s, item_rated_detail_time_s, item_rated_detail_question_s;
        ImageView item_rated_detail_head_s;
        RatingBar item_rated_detail_rated;
        ImageView item_hot;
        public ViewHolder(View view) {
            item_rated_detail_name_s = (TextView) view.findViewById(R.id.item_rated_detail_name_s);
            item_rated_detail_time_s = (TextView) view.findViewById(R.id.item_rated_detail_time_s);
            item_rated_detail_question_s = (TextView) view.findViewById(R.id.item_rated_detail_question_s);
            item_rated_detail_head_s = (ImageView) view.findViewById(R.id.item_rated_detail_head_s);
            item_rated_detail_rated = (RatingBar) view.findViewById(R.id.item_rated_detail_rated);
            item_hot = (ImageView) view.findViewById(R.id.item_hot);
            // The bar wraps its width and takes scoreHeight as its height so that its stars match
            // the red_star image's size; the cast requires the bar to sit in a RelativeLayout
            // within item_course_comment.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) item_rated_detail_rated.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = scoreHeight;
            item_rated_detail_rated.setLayoutParams(lp);
            view.setTag(this);
        }

    }
}
